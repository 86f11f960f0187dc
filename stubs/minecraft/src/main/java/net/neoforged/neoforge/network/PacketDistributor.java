// Stand-in for NeoForge 21.1: sends payloads between the in-process client and the server. Each payload is
// written with its registered stream codec into a buffer, read back, and the copy goes to the other side's handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** The in-process client's connection (set by Minecraft.start): its server-side player, its player and its task queue. */
    public record ClientConnection(ServerPlayer serverPlayer, Player player, Executor tasks) {}
    public static volatile ClientConnection client;
    /** Host op for runs: decoded payloads sent to players that no client here receives (e.g. a dedicated server). */
    public static final List<CustomPacketPayload> UNRECEIVED = new ArrayList<>();

    private record Context(Player player, Executor tasks) implements IPayloadContext {
        public void enqueueWork(Runnable task) { tasks.execute(task); }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer player = client.serverPlayer();
        send(PayloadRegistrar.TO_SERVER, payload, player, new Context(player, player.getServer()::execute));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ClientConnection c = client;
        send(PayloadRegistrar.TO_CLIENT, payload, player, c != null && c.serverPlayer() == player ? new Context(c.player(), c.tasks()) : null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void send(java.util.Map<ResourceLocation, PayloadRegistrar.Registration<?>> map, CustomPacketPayload payload,
            ServerPlayer player, Context receiver) {
        PayloadRegistrar.Registration r = map.get(payload.type().id());
        if (r == null) throw new IllegalStateException("payload " + payload.type().id() + " is not registered for this direction");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        r.codec().encode(buf, payload);
        CustomPacketPayload copy = (CustomPacketPayload) r.codec().decode(buf);
        if (receiver != null) r.handler().handle(copy, receiver);
        else synchronized (UNRECEIVED) { UNRECEIVED.add(copy); }
    }
}
