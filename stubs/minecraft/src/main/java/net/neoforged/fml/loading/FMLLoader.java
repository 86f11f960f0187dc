// Stand-in for NeoForge 21.1 (FML): the mod loader. Finds mods through their neoforge.mods.toml, constructs them
// (dependencies first) and registers their @EventBusSubscriber classes, found by bytecode scan without loading any.
package net.neoforged.fml.loading;

import java.lang.reflect.Constructor;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.core.registries.Registries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.*;

public final class FMLLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;", SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private record Annotated(String className, String type, Map<String, Object> values) {}

    /** Boots every mod on the class path as the given side; the client also gets its Minecraft in gameDirectory. */
    public static void boot(Dist dist, Path gameDirectory) throws Exception {
        FMLEnvironment.dist = dist;
        Map<String, ModFile> byId = new LinkedHashMap<>();
        for (ModFile f : ModFile.scan()) byId.put(f.modId(), f);
        List<ModFile> order = new ArrayList<>();
        for (String id : byId.keySet()) visit(id, byId, new HashSet<>(), order);
        Map<Path, List<Annotated>> scans = new HashMap<>();
        List<ModContainer> mods = new ArrayList<>();
        for (ModFile f : order) mods.add(new ModContainer(f.modId(), f.version(), BusBuilder.builder().build()));
        ModList.of(mods);
        ClassLoader loader = FMLLoader.class.getClassLoader();
        for (int i = 0; i < order.size(); i++) {
            ModFile file = order.get(i);
            ModContainer mod = mods.get(i);
            List<Annotated> found = scans.computeIfAbsent(file.root(), FMLLoader::scan);
            String fileMod = found.stream().filter(a -> a.type.equals(MOD)).map(a -> (String) a.values.get("value")).findFirst().orElse(null);
            for (Annotated a : found) {
                if (a.type.equals(MOD) && mod.getModId().equals(a.values.get("value")))
                    construct(Class.forName(a.className, true, loader), mod, dist);
            }
            for (Annotated a : found) {
                if (!a.type.equals(SUBSCRIBER) || !mod.getModId().equals(a.values.getOrDefault("modid", fileMod))) continue;
                Object sides = a.values.get("value");
                if (sides instanceof List<?> l && !l.contains(dist.name())) continue;
                IEventBus bus = "MOD".equals(a.values.get("bus")) ? mod.getEventBus() : NeoForge.EVENT_BUS;
                bus.register(Class.forName(a.className, true, loader));
            }
        }
        // RegisterEvent is posted only for these six registries, in this order, while NeoForge
        // posts it for every registry.
        for (var key : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.DATA_COMPONENT_TYPE,
                Registries.CREATIVE_MODE_TAB, NeoForgeRegistries.Keys.ATTACHMENT_TYPES))
            for (ModContainer m : mods) m.getEventBus().post(new RegisterEvent(key));
        for (ModContainer m : mods) m.getEventBus().post(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) ClientModLoading.load(mods, gameDirectory);
    }

    private static void visit(String id, Map<String, ModFile> byId, Set<String> seen, List<ModFile> order) {
        ModFile f = byId.get(id);
        // Unknown dependency ids and cycles are passed over silently, whereas FML reports missing
        // required dependencies and cycles as loading errors.
        if (f == null || order.contains(f) || !seen.add(id)) return;
        for (String dep : f.dependencies()) visit(dep, byId, seen, order);
        order.add(f);
    }

    private static void construct(Class<?> type, ModContainer mod, Dist dist) throws Exception {
        // The first public constructor is used without checking the count, while FML rejects a mod
        // class that does not have exactly one.
        Constructor<?> ctor = type.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = ctor.getParameterTypes()[i];
            args[i] = p == IEventBus.class ? mod.getEventBus() : p == ModContainer.class ? mod : p == Dist.class ? dist : null;
            if (args[i] == null) throw new IllegalStateException("cannot inject " + p + " into " + type);
        }
        ctor.newInstance(args);
    }

    private static List<Annotated> scan(Path root) {
        List<Annotated> out = new ArrayList<>();
        try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
             Stream<Path> files = Files.walk(jar == null ? root : jar.getPath("/"))) {
            for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator)
                new ClassReader(Files.readAllBytes(p)).accept(new ClassVisitor(Opcodes.ASM9) {
                    String name;
                    @Override public void visit(int v, int acc, String n, String sig, String sup, String[] itf) { name = n.replace('/', '.'); }
                    @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        if (!desc.equals(MOD) && !desc.equals(SUBSCRIBER)) return null;
                        Map<String, Object> values = new HashMap<>();
                        out.add(new Annotated(name, desc, values));
                        return new Values(values, null);
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        } catch (Exception e) {
            throw new IllegalStateException("scanning " + root, e);
        }
        return out;
    }

    /** Collects annotation values: strings and enum constant names; arrays become lists. */
    private static final class Values extends AnnotationVisitor {
        private final Map<String, Object> values;
        private final List<Object> array;
        Values(Map<String, Object> values, List<Object> array) { super(Opcodes.ASM9); this.values = values; this.array = array; }
        private void put(String n, Object v) { if (array != null) array.add(v); else values.put(n, v); }
        @Override public void visit(String n, Object v) { put(n, v); }
        @Override public void visitEnum(String n, String desc, String v) { put(n, v); }
        @Override public AnnotationVisitor visitArray(String n) {
            List<Object> list = new ArrayList<>();
            values.put(n, list);
            return new Values(values, list);
        }
    }
}
