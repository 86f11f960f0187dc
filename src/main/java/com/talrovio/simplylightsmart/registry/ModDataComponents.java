/*
 * Registers the linker_selection data component type, which holds a SmartLinkerSelection.
 * SmartLinkerSelection.CODEC makes the value persist when it is saved, and STREAM_CODEC syncs it
 * over the network. The holder resolves only after register attaches the deferred register to the
 * mod event bus.
 */
package com.talrovio.simplylightsmart.registry;

import com.talrovio.simplylightsmart.smart.SmartLinkerSelection;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    private static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "simply_light_smart");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SmartLinkerSelection>>
            LINKER_SELECTION = COMPONENTS.registerComponentType("linker_selection",
                    builder -> builder.persistent(SmartLinkerSelection.CODEC)
                            .networkSynchronized(SmartLinkerSelection.STREAM_CODEC));

    private ModDataComponents() {
    }

    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }
}
