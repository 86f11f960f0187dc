// Stand-in for Minecraft 1.21.1: vertex buffers per render type. Instead of a GPU, ended batches are kept
// as recorded vertices that a run can read.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.*;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Vertex>> pending = new HashMap<>(), drawn = new HashMap<>();

        public VertexConsumer getBuffer(RenderType type) {
            List<Vertex> list = pending.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                public VertexConsumer addVertex(float x, float y, float z) {
                    Vertex v = new Vertex();
                    v.x = x; v.y = y; v.z = z;
                    list.add(v);
                    return this;
                }
                public VertexConsumer setColor(float r, float g, float b, float a) {
                    Vertex v = list.getLast();
                    v.r = r; v.g = g; v.b = b; v.a = a;
                    return this;
                }
                public VertexConsumer setNormal(float x, float y, float z) {
                    Vertex v = list.getLast();
                    v.nx = x; v.ny = y; v.nz = z;
                    return this;
                }
            };
        }
        public void endBatch(RenderType type) {
            List<Vertex> list = pending.remove(type);
            if (list != null) drawn(type).addAll(list);
        }
        public void endBatch() { List.copyOf(pending.keySet()).forEach(this::endBatch); }
        /** Host op for runs: the vertices drawn (batch ended) with this type since the last clear. */
        public List<Vertex> drawn(RenderType type) { return drawn.computeIfAbsent(type, t -> new ArrayList<>()); }
        /** Host op: forgets what was drawn and what is pending (a new frame). */
        public void clear() { pending.clear(); drawn.clear(); }
    }

    /** A recorded vertex: position (already transformed by the pose), colour and normal. */
    final class Vertex {
        public float x, y, z, r, g, b, a, nx, ny, nz;
    }
}
