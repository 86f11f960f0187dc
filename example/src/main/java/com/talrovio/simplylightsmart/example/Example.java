/*
 * Boots the loader for the side picked from the arguments, then prints this mod's non-dimmer
 * registry ids and its payload ids. It then builds a server world, has a player place a Simply
 * Light slab on a stone block and ticks three times. Finally it reads the placed block's smart
 * properties and stops the server. The boot runs first, so all of the registry reads below happen
 * after it.
 */
package com.talrovio.simplylightsmart.example;

import com.talrovio.simplylightsmart.original.OriginalLightAdapter;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Does the host's part only: boots the stand-in loader with the mod (as a client with its
 * integrated server, or with the argument "server" as a dedicated server), makes a world with a
 * player who places a Simply Light lamp, prints what loaded, runs a few ticks, saves and stops.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        // Any first argument other than "server" gives the client side; for example, no arguments
        // or {"x"} yield CLIENT and {"server"} yields DEDICATED_SERVER.
        Dist dist = args.length > 0 && args[0].equals("server") ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        Path game = Files.createTempDirectory("simply_light_smart-example");
        // Only the client boot gets the game folder; the dedicated server is booted with null.
        FMLLoader.boot(dist, dist == Dist.CLIENT ? game : null);
        System.out.println("Running as " + dist);
        // Both registries sit in one Iterable<?> array, so each element is cast back to Registry
        // before use.
        for (var registry : new Iterable<?>[]{BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM}) {
            // The count covers every id in the mod namespace, dimmer ones included, while peek
            // prints only the ids whose path lacks "dimmer".
            long count = ((net.minecraft.core.Registry<?>) registry).keySet().stream()
                    .filter(id -> id.getNamespace().equals("simply_light_smart"))
                    .peek(id -> { if (!id.getPath().contains("dimmer")) System.out.println("  " + id); }).count();
            System.out.println(count + " entries of simply_light_smart (the rest are dimmer lights) in " + ((net.minecraft.core.Registry<?>) registry).key().location());
        }
        System.out.println("Payloads to the server: " + PayloadRegistrar.TO_SERVER.keySet() + ", to the client: " + PayloadRegistrar.TO_CLIENT.keySet());

        // The world is written under saves/world inside the temporary folder, the same path that
        // is printed after stopping.
        MinecraftServer server = new MinecraftServer(game.resolve("saves/world"));
        ServerLevel level = server.overworld();
        ServerPlayer player = server.addPlayer("Dev");
        BlockPos ground = new BlockPos(0, 64, 0);
        // The stone gives the slab a face to go on: clicking ground's UP face puts the lamp at
        // ground.above(), which is the position read back later.
        level.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        // The item is looked up by a Simply Light id, not one from this mod's namespace; that
        // block must also carry the smart properties read below.
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("simplylight:illuminant_slab"))));
        player.placeBlock(ground, Direction.UP);
        for (int tick = 0; tick < 3; tick++) {
            server.tick();
        }
        BlockState lamp = level.getBlockState(ground.above());
        // getValue throws if the placed state lacks SMART_POWER or SMART_MODE, so this line also
        // checks that the Simply Light block was given those properties.
        System.out.println("Placed " + BuiltInRegistries.BLOCK.getKey(lamp.getBlock())
                + ": smart_power=" + lamp.getValue(OriginalLightAdapter.SMART_POWER)
                + ", smart_mode=" + lamp.getValue(OriginalLightAdapter.SMART_MODE).getSerializedName()
                + ", light level " + lamp.getLightEmission());
        server.stop();
        System.out.println("Saved and stopped " + game.resolve("saves/world"));
    }
}
