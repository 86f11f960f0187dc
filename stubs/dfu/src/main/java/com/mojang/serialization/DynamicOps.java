// Stand-in for DataFixerUpper (com.mojang.serialization): a serialized format that codecs write and read.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T createString(String value);

    T createInt(int value);

    T createLong(long value);

    T createList(Stream<T> values);

    /** Entries in the order given (record fields in declaration order). */
    T createMap(Map<String, T> entries);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Map<String, T>> getMap(T input);
}
