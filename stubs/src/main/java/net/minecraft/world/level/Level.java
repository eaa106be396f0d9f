// Stand-in for Minecraft's Level: keeps block entities by position; sounds and explosions are
// logged with their position and power and kept in events.
package net.minecraft.world.level;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.slf4j.Logger;

public class Level {
    private static final Logger LOGGER = LogUtils.getLogger();
    public final List<String> events = new ArrayList<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final boolean clientSide;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // This returns whether a block entity stood at the position, because the stub keeps no
        // block states; Minecraft answers whether the block itself was changed.
        return log("removed block at " + pos, blockEntities.remove(pos) != null);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return log("destroyed block at " + pos + (dropBlock ? " with drops" : " without drops"), blockEntities.remove(pos) != null);
    }

    public void playSound(Object player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        log(String.format(Locale.ROOT, "sound %s at %s, volume %.2f, pitch %.2f", sound.name(), pos, volume, pitch), true);
    }

    public void explode(Object source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        // The explosion is only logged, whereas in Minecraft it damages entities and, with BLOCK,
        // breaks blocks.
        log(String.format(Locale.ROOT, "explosion at %.1f, %.1f, %.1f, power %.1f, %s", x, y, z, power, interaction), true);
    }

    private boolean log(String event, boolean result) {
        events.add(event);
        LOGGER.info(event);
        return result;
    }

    public enum ExplosionInteraction {
        NONE, BLOCK
    }
}
