package com.talrovio.simplylightsmart;

import com.talrovio.simplylightsmart.registry.ModItems;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLLoader;

/** Test support: boots the stand-in host with the mod and acts in its world as the host and a player do. */
public final class TestHost {
    private static boolean booted;

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    private TestHost(MinecraftServer server) {
        this.server = server;
        this.level = server.overworld();
        this.player = server.addPlayer("Dev");
    }

    /** Boots the loader as a client once per JVM, then opens (or reopens) the world under the folder. */
    public static TestHost start(Path folder) throws Exception {
        if (!booted) {
            FMLLoader.boot(Dist.CLIENT, folder);
            booted = true;
        }
        return new TestHost(new MinecraftServer(folder.resolve("world")));
    }

    public static Block block(String id) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    public void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** The player places the item's block at pos, against a stone block below it. */
    public BlockState place(ItemLike item, BlockPos pos) {
        level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        ItemStack held = player.getMainHandItem();
        hold(new ItemStack(item));
        player.placeBlock(pos.below(), Direction.UP);
        hold(held);
        return level.getBlockState(pos);
    }

    public BlockState place(String id, BlockPos pos) {
        return place(block(id), pos);
    }

    /** A plain redstone source of the given signal at pos (0 removes it). */
    public void power(BlockPos pos, int signal) {
        level.setBlockAndUpdate(pos, signal == 0 ? Blocks.AIR.defaultBlockState()
                : Blocks.REDSTONE_WIRE.defaultBlockState().setValue(BlockStateProperties.POWER, signal));
    }

    /** The player uses the main-hand item on the block at pos, sneaking or not. */
    public InteractionResult use(BlockPos pos, boolean sneaking) {
        player.setShiftKeyDown(sneaking);
        InteractionResult result = player.useItemOn(pos, Direction.UP);
        player.setShiftKeyDown(false);
        return result;
    }

    /** The player selects each lamp with a new linker, then sneak-uses it on the switch; returns the linker. */
    public ItemStack link(BlockPos switchPos, BlockPos... lamps) {
        ItemStack linker = new ItemStack(ModItems.SMART_LINKER.get());
        hold(linker);
        for (BlockPos lamp : lamps) {
            use(lamp, false);
        }
        use(switchPos, true);
        return linker;
    }

    public String lastActionBar() {
        return player.actionBar.getLast().getString();
    }
}
