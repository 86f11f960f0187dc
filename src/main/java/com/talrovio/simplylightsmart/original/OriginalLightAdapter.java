/*
 * Maps SimplyLight lamp states onto two added state properties, a 0–15 smart power and a dimmer
 * mode, and recomputes that power from a control signal. refreshLocal gets the control block's
 * signal, which comes from the switch that owns the block in SmartLinkSavedData or else from
 * neighbouring redstone. emissionForSignal turns that signal into an emission through the mode and
 * the family's curve, and applyEmission writes it. Lamp posts are handled as a three-block column
 * addressed by their bottom section: targeting, selection shape and refresh all resolve to that
 * base and need bottom, middle and top intact. removeTarget unlinks a vanished light from saved
 * data and, when its chunk is loaded, from the owning switch's entity.
 */
package com.talrovio.simplylightsmart.original;

import com.flanks255.simplylight.blocks.EdgeLight;
import com.flanks255.simplylight.blocks.Fixture;
import com.flanks255.simplylight.blocks.LampBlock;
import com.flanks255.simplylight.blocks.LampPost;
import com.flanks255.simplylight.blocks.LightBulb;
import com.flanks255.simplylight.blocks.RodLamp;
import com.flanks255.simplylight.blocks.ThinLamp;
import com.talrovio.simplylightsmart.smart.SmartLinkSavedData;
import com.talrovio.simplylightsmart.smart.SmartSwitchBlock;
import com.talrovio.simplylightsmart.smart.SmartSwitchBlockEntity;
import com.talrovio.simplylightsmart.smart.SmartTargetAddress;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Bridges SimplyLight's lamp blocks and the smart dimmer state properties.
 */
public final class OriginalLightAdapter {

    /**
     * Emission level stored on the state; calculateEmissionState clamps into 0..15 before setting
     * it, because a value outside the property's range would not be accepted.
     */
    public static final IntegerProperty SMART_POWER =
            IntegerProperty.create("smart_power", 0, 15);
    /**
     * Chooses which signal-to-emission mapping emissionForSignal uses; applyNativeDefaults resets
     * it to NATIVE.
     */
    public static final EnumProperty<DimmerMode> SMART_MODE =
            EnumProperty.create("smart_mode", DimmerMode.class);

    /**
     * NATIVE follows the family's curve, DEFAULT_ON is full brightness at zero signal and dims as
     * the signal rises, and DEFAULT_OFF is dark at zero and brightens with the signal.
     */
    public enum DimmerMode implements StringRepresentable {
        NATIVE("native"),
        DEFAULT_ON("default_on"),
        DEFAULT_OFF("default_off");

        private final String serializedName;

        DimmerMode(String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String getSerializedName() {
            return serializedName;
        }
    }

    /**
     * Consulted only in NATIVE mode: INVERTED gives 15 minus the signal, while NATIVE_PAIR lets a
     * LampBlock whose Default flag is false brighten with the signal instead.
     */
    public enum BrightnessCurve {
        INVERTED,
        NATIVE_PAIR
    }

    public record FamilyDefinition(String id, Class<? extends Block> blockType,
                                   BrightnessCurve curve) {

    }

    /**
     * family() takes the first entry matched by instanceof. The same seven classes are tested in
     * isLocallyEnabled, and an enabled block missing here would make nativeEmissionForSignal
     * throw.
     */
    private static final List<FamilyDefinition> FAMILIES = List.of(
            new FamilyDefinition("illuminant_block", LampBlock.class, BrightnessCurve.NATIVE_PAIR),
            new FamilyDefinition("lightbulb", LightBulb.class, BrightnessCurve.INVERTED),
            new FamilyDefinition("thin_lamp", ThinLamp.class, BrightnessCurve.INVERTED),
            new FamilyDefinition("fixture", Fixture.class, BrightnessCurve.INVERTED),
            new FamilyDefinition("illuminant_rod", RodLamp.class, BrightnessCurve.INVERTED),
            new FamilyDefinition("illuminant_edge", EdgeLight.class, BrightnessCurve.INVERTED),
            new FamilyDefinition("illuminant_column", LampPost.class, BrightnessCurve.INVERTED)
    );

    private OriginalLightAdapter() {
    }

    /**
     * Linear scan over FAMILIES; empty for any block not listed.
     */
    public static Optional<FamilyDefinition> family(BlockState state) {
        return FAMILIES.stream()
                .filter(family -> family.blockType().isInstance(state.getBlock()))
                .findFirst();
    }

    /**
     * Every setter in this class checks this first, so states without the property pass through
     * unchanged.
     */
    public static boolean hasSmartPower(BlockState state) {
        return state.hasProperty(SMART_POWER);
    }

    /** True only for smart-capable states of the supported SimplyLight families. */
    public static boolean isLocallyEnabled(BlockState state) {
        return hasSmartPower(state) && (state.getBlock() instanceof LampBlock
                || state.getBlock() instanceof LightBulb
                || state.getBlock() instanceof ThinLamp
                || state.getBlock() instanceof Fixture
                || state.getBlock() instanceof RodLamp
                || state.getBlock() instanceof EdgeLight
                || state.getBlock() instanceof LampPost);
    }

    /** Returns the bottom section's position for lamp posts, otherwise the position itself. */
    public static BlockPos controlPosition(BlockPos pos, BlockState state) {
        // lampPostBase reads LampPost.POSITION, so it is only called for lamp post states.
        return state.getBlock() instanceof LampPost
                ? lampPostBase(pos, state) : pos;
    }

    /** A smart switch may select only the control block returned by this predicate. */
    public static boolean isValidTarget(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Only a base position passes. For example, a middle section at y=65 has its control at
        // y=64, which is not equal to pos, so the result is false.
        if (!isLocallyEnabled(state) || !controlPosition(pos, state).equals(pos)) {
            return false;
        }
        // A post also needs a middle section at +1 and a top at +2, all of the same block and all
        // smart-capable.
        if (state.getBlock() instanceof LampPost lampPost) {
            return isLampPostPart(state, lampPost, LampPost.Position.BOTTOM)
                    && isLampPostPart(level.getBlockState(pos.above()), lampPost,
                    LampPost.Position.MIDDLE)
                    && isLampPostPart(level.getBlockState(pos.above(2)), lampPost,
                    LampPost.Position.TOP);
        }
        return true;
    }

    /** Unions all three column sections of a complete lamp post. */
    public static VoxelShape selectionShape(BlockGetter level, BlockPos pos, BlockState state) {
        // For any block other than a lamp post the control is pos itself, so the instanceof check
        // below fails and the plain shape is returned.
        BlockPos control = controlPosition(pos, state);
        BlockState controlState = level.getBlockState(control);
        if (!(controlState.getBlock() instanceof LampPost lampPost)
                || !isLampPostPart(controlState, lampPost, LampPost.Position.BOTTOM)
                || !isLampPostPart(level.getBlockState(control.above()), lampPost,
                LampPost.Position.MIDDLE)
                || !isLampPostPart(level.getBlockState(control.above(2)), lampPost,
                LampPost.Position.TOP)) {
            return state.getShape(level, pos);
        }
        // Each section's shape is local to its own block, so the middle and top shapes are shifted
        // up by 1 and 2 to sit above the base shape in one frame.
        return Shapes.or(controlState.getShape(level, control),
                level.getBlockState(control.above()).getShape(level, control.above()).move(0, 1, 0),
                level.getBlockState(control.above(2)).getShape(level, control.above(2)).move(0, 2, 0));
    }

    /** Reapplies the selected mode to the block from its current control signal. */
    public static void refreshLocal(Level level, BlockPos pos) {
        // State is written only on the server side.
        if (level.isClientSide()) {
            return;
        }

        BlockState state = level.getBlockState(pos);
        if (!isLocallyEnabled(state)) {
            return;
        }

        // A refresh triggered on any section updates the whole column from its base, so all three
        // sections end with the same emission.
        if (state.getBlock() instanceof LampPost) {
            refreshLampPost(level, pos, state);
            return;
        }

        // Example: in DEFAULT_ON mode with a control signal of 4, the emission becomes 15 − 4 =
        // 11.
        applyEmission(level, pos, state, emissionForSignal(state, controlSignal(level, pos)));
    }

    /** Applies the base section's signal to every section of a complete lamp post. */
    private static void refreshLampPost(Level level, BlockPos pos, BlockState state) {
        BlockPos base = lampPostBase(pos, state);
        BlockState baseState = level.getBlockState(base);
        // An incomplete column is left unchanged.
        if (!(baseState.getBlock() instanceof LampPost lampPost)
                || !isLampPostPart(baseState, lampPost, LampPost.Position.BOTTOM)
                || !isLampPostPart(level.getBlockState(base.above()), lampPost,
                LampPost.Position.MIDDLE)
                || !isLampPostPart(level.getBlockState(base.above(2)), lampPost,
                LampPost.Position.TOP)) {
            return;
        }
        // The base section's mode governs all three sections, whatever modes the upper sections
        // carry.
        int emission = emissionForSignal(baseState, controlSignal(level, base));
        applyEmission(level, base, baseState, emission);
        applyEmission(level, base.above(), level.getBlockState(base.above()), emission);
        applyEmission(level, base.above(2), level.getBlockState(base.above(2)), emission);
    }

    private static boolean isLampPostPart(BlockState state,
                                          LampPost lampPost,
                                          LampPost.Position expected) {
        // state.is compares the block itself, so a section of a different LampPost block does not
        // count as part of this post.
        return state.is(lampPost)
                && hasSmartPower(state)
                && state.getValue(LampPost.POSITION) == expected;
    }

    private static BlockPos lampPostBase(BlockPos pos, BlockState state) {
        return switch (state.getValue(LampPost.POSITION)) {
            case BOTTOM -> pos;
            case MIDDLE -> pos.below();
            case TOP -> pos.below(2);
        };
    }

    private static int controlSignal(Level level, BlockPos pos) {
        // Only a ServerLevel has link data; any other level uses plain redstone.
        if (!(level instanceof ServerLevel serverLevel)) {
            return level.getBestNeighborSignal(pos);
        }
        SmartTargetAddress target = SmartSwitchBlockEntity.address(
                serverLevel, pos);
        SmartLinkSavedData links = SmartLinkSavedData.get(serverLevel);
        // A linked light takes the switch's stored signal instead of redstone, even when that
        // stored signal is 0.
        Optional<SmartTargetAddress> owner = links.ownerOf(target);
        // The link is dropped only when the switch's absence is confirmed; a link that cannot be
        // checked is kept.
        if (owner.isPresent() && isVerifiedMissingSwitch(serverLevel, owner.get())) {
            // The owning switch is gone, so drop the stale link and fall back to redstone.
            links.removeTarget(target);
            owner = Optional.empty();
        }
        return owner.map(links::signalOf).orElseGet(() -> level.getBestNeighborSignal(pos));
    }

    /**
     * Returns false when the address does not resolve, the dimension is unknown or the chunk is
     * not loaded, so a link is treated as stale only on positive evidence.
     */
    private static boolean isVerifiedMissingSwitch(ServerLevel sourceLevel,
                                                   SmartTargetAddress owner) {
        Optional<GlobalPos> resolvedOwner = owner.resolve(sourceLevel);
        if (resolvedOwner.isEmpty()) {
            return false;
        }
        ServerLevel ownerLevel = sourceLevel.getServer().getLevel(resolvedOwner.get().dimension());
        if (ownerLevel == null) {
            return false;
        }
        BlockPos ownerPos = resolvedOwner.get().pos();
        LevelChunk ownerChunk = ownerLevel.getChunkSource()
                .getChunkNow(ownerPos.getX() >> 4, ownerPos.getZ() >> 4);
        // A loaded chunk whose block at that spot is not a SmartSwitchBlock proves the switch is
        // gone.
        return ownerChunk != null && !(ownerChunk.getBlockState(ownerPos).getBlock()
                instanceof SmartSwitchBlock);
    }

    /** Keeps the owner's reverse target list in step when a light disappears. */
    public static void removeTarget(Level level, BlockPos pos, BlockState state) {
        if (!(level instanceof ServerLevel serverLevel) || !isLocallyEnabled(state)) {
            return;
        }

        // Links are keyed by control positions, since isValidTarget admits only those, so a post
        // removed at any section is unlinked by its base.
        BlockPos control = controlPosition(pos, state);
        // removeTarget yields the previous owner if the light was linked, and that switch's own
        // target list is then updated to match.
        SmartLinkSavedData.get(serverLevel)
                .removeTarget(SmartSwitchBlockEntity.address(serverLevel, control))
                .ifPresent(owner -> owner.resolve(serverLevel).ifPresent(resolvedOwner -> {
                    ServerLevel switchLevel = serverLevel.getServer().getLevel(
                            resolvedOwner.dimension());
                    // Only already-loaded chunks are consulted; the switch's chunk is never loaded here.
                    LevelChunk switchChunk = switchLevel == null ? null
                            : switchLevel.getChunkSource().getChunkNow(
                            resolvedOwner.pos().getX() >> 4, resolvedOwner.pos().getZ() >> 4);
                    if (switchChunk == null) {
                        return;
                    }
                    // No block entity, or one of another type, at the owner position is left
                    // alone.
                    if (switchChunk.getBlockEntity(resolvedOwner.pos())
                            instanceof SmartSwitchBlockEntity switchEntity) {
                        switchEntity.forgetTarget(SmartSwitchBlockEntity.address(
                                serverLevel, control));
                    }
                }));
    }

    /** Builds the native state: native mode with the block's default emission. */
    public static BlockState applyNativeDefaults(BlockState state) {
        if (!hasSmartPower(state)) {
            return state;
        }

        // A LampBlock whose Default flag is false starts dark at 0; every other block starts at
        // 15.
        int nativeEmission = state.getBlock() instanceof LampBlock block
                && !block.Default ? 0 : 15;
        return state.setValue(SMART_MODE, DimmerMode.NATIVE)
                .setValue(SMART_POWER, nativeEmission);
    }

    /** Pure helper computing the emission state without mutating the level. */
    public static BlockState calculateEmissionState(BlockState state, int emission) {
        if (!hasSmartPower(state)) {
            return state;
        }

        // Out-of-range input is clamped, for example 20 becomes 15 and −3 becomes 0.
        BlockState updated = state.setValue(SMART_POWER, Math.clamp(emission, 0, 15));
        if (updated.getBlock() instanceof LampBlock) {
            // For LampBlock the ON flag is kept consistent with the power, so it is on exactly
            // when the power is above 0.
            updated = updated.setValue(LampBlock.ON, updated.getValue(SMART_POWER) > 0);
        }
        return updated;
    }

    public static void applyEmission(Level level, BlockPos pos, BlockState state, int emission) {
        if (level.isClientSide() || !hasSmartPower(state)) {
            return;
        }

        BlockState updated = calculateEmissionState(state, emission);
        // setValue returns the same state instance when no value changes, so the identity check
        // skips a redundant block update.
        if (updated != state) {
            level.setBlockAndUpdate(pos, updated);
        }
    }

    /**
     * The signal is clamped first: a signal of 20 gives 15 in DEFAULT_OFF and 0 in DEFAULT_ON. The
     * state must carry SMART_MODE.
     */
    public static int emissionForSignal(BlockState state, int signal) {
        int clampedSignal = Math.clamp(signal, 0, 15);
        return switch (state.getValue(SMART_MODE)) {
            case NATIVE -> nativeEmissionForSignal(state, clampedSignal);
            case DEFAULT_ON -> 15 - clampedSignal;
            case DEFAULT_OFF -> clampedSignal;
        };
    }

    /**
     * Examples at signal 6: a LampBlock with Default false gives 6, a LampBlock with Default true
     * gives 9, and a light bulb gives 9. A block not listed in FAMILIES throws here.
     */
    private static int nativeEmissionForSignal(BlockState state, int signal) {
        FamilyDefinition family = family(state).orElseThrow();
        if (family.curve() == BrightnessCurve.NATIVE_PAIR
                && state.getBlock() instanceof LampBlock block
                && !block.Default) {
            return signal;
        }
        return 15 - signal;
    }
}
