/*
 * Registers one block entity type, smart_switch, under the simply_light_smart namespace. It is
 * built from SmartSwitchBlockEntity's constructor and is valid only on the ModBlocks.SMART_SWITCH
 * block, and it becomes live once register attaches the deferred register to the mod event bus.
 */
package com.talrovio.simplylightsmart.registry;

import com.talrovio.simplylightsmart.smart.SmartSwitchBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "simply_light_smart");

    /**
     * The supplier runs only when the registry event fires, so ModBlocks.SMART_SWITCH must be
     * registered by then; build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SmartSwitchBlockEntity>>
            SMART_SWITCH = BLOCK_ENTITY_TYPES.register("smart_switch",
                    () -> BlockEntityType.Builder.of(SmartSwitchBlockEntity::new, ModBlocks.SMART_SWITCH.get()).build(null));

    private ModBlockEntities() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
