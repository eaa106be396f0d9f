// Host stand-in for the game with NeoForge and Jade: constructs each @Mod class with its own event
// bus and ModContainer, loads every registered config from <game dir>/config (posting
// ModConfigEvent.Loading on the owner's bus), posts FMLCommonSetupEvent and runs its queued work.
// It registers the @WailaPlugin classes it is given and answers what Jade shows for a block entity.
package host;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.view.ClientViewGroup;
import snownee.jade.api.view.EnergyView;
import snownee.jade.api.view.IClientExtensionProvider;
import snownee.jade.api.view.IServerExtensionProvider;
import snownee.jade.api.view.ViewGroup;

public class GameHost implements IWailaCommonRegistration, IWailaClientRegistration {
    private final List<ModContainer> mods = new ArrayList<>();
    private final List<Map.Entry<Class<?>, IServerExtensionProvider<CompoundTag>>> energyProviders = new ArrayList<>();
    private final List<IClientExtensionProvider<CompoundTag, EnergyView>> energyClientProviders = new ArrayList<>();

    public GameHost(Path gameDir, Class<?>... classes) throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class)) {
                ModContainer container = new ModContainer(BusBuilder.builder().build());
                type.getConstructor(IEventBus.class, ModContainer.class).newInstance(container.getEventBus(), container);
                mods.add(container);
            }
        }
        loadConfigs(ModConfigEvent.Loading::new);
        for (ModContainer container : mods) {
            container.getEventBus().post(new FMLCommonSetupEvent()).runQueuedWork();
        }
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(WailaPlugin.class)) {
                IWailaPlugin plugin = (IWailaPlugin) type.getConstructor().newInstance();
                plugin.register(this);
                plugin.registerClient(this);
            }
        }
    }

    public void reloadConfigs() throws IOException {
        loadConfigs(ModConfigEvent.Reloading::new);
    }

    private void loadConfigs(Function<ModConfig, ModConfigEvent> event) throws IOException {
        for (ModContainer container : mods) {
            for (ModConfig config : container.getConfigs()) {
                config.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
                container.getEventBus().post(event.apply(config));
            }
        }
    }

    @Override
    public void registerEnergyStorage(IServerExtensionProvider<CompoundTag> provider, Class<?> target) {
        energyProviders.add(Map.entry(target, provider));
    }

    @Override
    public void registerEnergyStorageClient(IClientExtensionProvider<CompoundTag, EnergyView> provider) {
        energyClientProviders.add(provider);
    }

    // The energy Jade shows for a looked-at block entity: the server groups of the first provider
    // that answers, and the client groups its client provider rebuilds; null when none answers.
    public JadeView jadeEnergy(BlockEntity blockEntity) {
        BlockAccessor accessor = () -> blockEntity;
        for (Map.Entry<Class<?>, IServerExtensionProvider<CompoundTag>> entry : energyProviders) {
            List<ViewGroup<CompoundTag>> groups = entry.getKey().isInstance(blockEntity) ? entry.getValue().getGroups(accessor) : null;
            if (groups != null) {
                return new JadeView(groups, energyClientProviders.stream()
                        .filter(client -> client.getUid().equals(entry.getValue().getUid()))
                        .flatMap(client -> client.getClientGroups(accessor, groups).stream()).toList());
            }
        }
        return null;
    }

    public record JadeView(List<ViewGroup<CompoundTag>> server, List<ClientViewGroup<EnergyView>> client) {
    }
}
