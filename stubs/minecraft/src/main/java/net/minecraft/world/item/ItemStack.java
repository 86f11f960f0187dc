// Stand-in for Minecraft 1.21.1: item stacks with data components (saved through their codecs, sent through their stream codecs).
package net.minecraft.world.item;

import com.mojang.serialization.DataResult;
import java.util.*;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    /** Count, item id, then each network-synchronised component as id and stream-codec bytes; a count of 0 is the empty stack. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(ItemStack::write, ItemStack::read);
    /**
     * Same codec as the optional one here; Minecraft's STREAM_CODEC throws when asked to write or
     * read an empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** Returns the previous value; a null value removes the component. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }
    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }
    /**
     * Ignores a custom name component, which Minecraft returns first.
     */
    public Component getHoverName() { return getItem().getName(this); }
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Minecraft also adds lines for components, attributes and advanced tooltips.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    /** The stack as NBT: id, count and each persistent component through its codec. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag saved = new CompoundTag();
        components.forEach((type, value) -> {
            if (type.codec() != null) {
                saved.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), (Tag) ((DataComponentType) type).codec().encodeStart(NbtOps.INSTANCE, value).getOrThrow());
            }
        });
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }
    public Tag saveOptional(HolderLookup.Provider registries) { return isEmpty() ? new CompoundTag() : save(registries); }

    /** Empty when the item is unknown or a component does not decode. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag c)) return Optional.empty();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(c.getString("id")));
        if (item == null) return Optional.empty();
        // Any count is accepted, and a missing one gives 1, whereas Minecraft's codec limits the
        // count to 1 through 99.
        ItemStack stack = new ItemStack(item, c.contains("count") ? c.getInt("count") : 1);
        CompoundTag saved = c.getCompound("components");
        for (String key : saved.getAllKeys()) {
            DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse(key));
            if (type == null || type.codec() == null) return Optional.empty();
            DataResult<?> value = type.codec().parse(NbtOps.INSTANCE, saved.get(key));
            if (value.result().isEmpty()) return Optional.empty();
            stack.components.put(type, value.result().get());
        }
        return Optional.of(stack);
    }
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void write(RegistryFriendlyByteBuf buf, ItemStack stack) {
        buf.writeVarInt(stack.getCount());
        if (stack.isEmpty()) return;
        // Items and component types go as resource locations here; Minecraft sends registry ids
        // and a component patch that can also list removals.
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.item));
        List<Map.Entry<DataComponentType<?>, Object>> synced = stack.components.entrySet().stream().filter(e -> e.getKey().streamCodec() != null).toList();
        buf.writeVarInt(synced.size());
        for (Map.Entry<DataComponentType<?>, Object> e : synced) {
            buf.writeResourceLocation(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()));
            ((StreamCodec) e.getKey().streamCodec()).encode(buf, e.getValue());
        }
    }
    private static ItemStack read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), count);
        for (int n = buf.readVarInt(); n > 0; n--) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(buf.readResourceLocation());
            stack.components.put(type, type.streamCodec().decode(buf));
        }
        return stack;
    }
    @Override public String toString() { return getCount() + " " + getItem(); }
}
