// Stand-in for FML's mixin launch: a java agent that boots sponge-mixin and applies mod mixins at class load.
package net.neoforged.fml.loading.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import net.neoforged.fml.loading.ModFile;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Boots sponge-mixin with this service, adds each mixin config named in any neoforge.mods.toml,
 * and applies mixins from a JVM agent to every class outside SKIP, whereas NeoForge applies them
 * through its launcher's class transformation.
 */
public final class MixinAgent {
    public static Instrumentation instrumentation;
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/google/", "org/slf4j/", "net/neoforged/fml/loading/mixin/"};

    public static void premain(String args, Instrumentation inst) throws Exception {
        instrumentation = inst;
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        if (!(MixinService.getGlobalPropertyService() instanceof StandInGlobalProperties))
            throw new IllegalStateException("stub-minecraft must come before sponge-mixin on the class path");
        ModFile.scan().stream().flatMap(m -> m.mixinConfigs().stream()).distinct().forEach(Mixins::addConfiguration);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = StandInMixinService.transformerFactory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                if (loader == null || redefined != null || name == null) return null;
                for (String p : SKIP) if (name.startsWith(p)) return null;
                try {
                    String dotted = name.replace('/', '.');
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    t.printStackTrace();
                    throw t;
                }
            }
        });
    }
}
