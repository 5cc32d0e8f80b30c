// Stand-in for Fabric Loader's launcher (Knot): a Java agent that starts Mixin with the mixin configs
// named by each fabric.mod.json and passes every game and mod class through the Mixin transformer.
package net.fabricmc.loader.impl.launch;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public final class MixinAgent {
    private static final String[] SKIPPED = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "org.objectweb.", MixinAgent.class.getPackageName() + "."
    };

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        for (String config : FabricLoaderImpl.INSTANCE.mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        // Fabric moves Mixin through its phases itself; gotoPhase is not public.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        if (StandInMixinService.transformer == null) {
            throw new IllegalStateException("Mixin did not offer its transformer");
        }
        inst.addTransformer(new Transformer());
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined,
                                ProtectionDomain domain, byte[] bytes) {
            if (internalName == null || redefined != null) return null;
            String name = internalName.replace('/', '.');
            for (String prefix : SKIPPED) {
                if (name.startsWith(prefix)) return null;
            }
            try {
                byte[] result = StandInMixinService.transformer.transformClassBytes(name, name, bytes);
                return result == bytes ? null : result;
            } catch (Throwable e) {
                // The JVM ignores anything a ClassFileTransformer throws and would load the class unchanged.
                // Print the cause, and hand back bytes that are not a class file so loading this class fails.
                System.err.println("Mixin failed to transform " + name + ":");
                e.printStackTrace();
                return new byte[] {0};
            }
        }
    }
}
