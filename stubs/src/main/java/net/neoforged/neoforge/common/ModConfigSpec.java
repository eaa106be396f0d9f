// Stand-in for NeoForge's ModConfigSpec over NightConfig TOML: load reads the file, corrects
// missing, wrong-kind or out-of-range values to their defaults and writes it back with comments;
// each ConfigValue then answers what the file holds.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    static {
        Config.setInsertionOrderPreserved(true);
    }

    private final List<Entry> entries;
    private CommentedConfig values;

    private ModConfigSpec(List<Entry> entries) {
        this.entries = entries;
    }

    public synchronized void load(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        CommentedConfig config = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.READ_NOTHING);
        for (Entry entry : entries) {
            if (!entry.valid().test(config.get(entry.path()))) {
                config.set(entry.path(), entry.fallback());
            }
            if (entry.comment() != null) {
                config.setComment(entry.path(), entry.comment());
            }
        }
        TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
        values = config;
    }

    private record Entry(List<String> path, Object fallback, Predicate<Object> valid, String comment) {
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<Entry> entries = new ArrayList<>();
        private String comment;
        private ModConfigSpec spec;

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(this, path(path), () -> defaultValue), defaultValue, value -> defaultValue.getClass().isInstance(value));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(this, path(path), () -> defaultValue), defaultValue, inRange(min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(this, path(path), () -> defaultValue), defaultValue, inRange(min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            // This stub treats only an exact constant name as valid, and convert uses
            // Enum.valueOf, so a name in another case is reset to the default. NeoForge's
            // defineEnum matches names ignoring case by default.
            return add(new EnumValue<>(this, path(path), () -> defaultValue), defaultValue.name(),
                    value -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).anyMatch(constant -> constant.name().equals(value)));
        }

        public ModConfigSpec build() {
            spec = new ModConfigSpec(List.copyOf(entries));
            return spec;
        }

        private List<String> path(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value, Object fallback, Predicate<Object> valid) {
            entries.add(new Entry(value.getPath(), fallback, valid, comment));
            comment = null;
            return value;
        }

        // TOML reads small whole numbers as Integer and large ones as Long.
        private static Predicate<Object> inRange(long min, long max) {
            return value -> (value instanceof Integer || value instanceof Long) && ((Number) value).longValue() >= min && ((Number) value).longValue() <= max;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Builder parent;
        private final List<String> path;
        final Supplier<T> defaultSupplier;

        ConfigValue(Builder parent, List<String> path, Supplier<T> defaultSupplier) {
            this.parent = parent;
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            // Before load has run, this stub returns the default. NeoForge's ConfigValue.get
            // instead throws IllegalStateException when the config is not yet loaded.
            Object stored = parent.spec == null || parent.spec.values == null ? null : parent.spec.values.get(path);
            return stored == null ? defaultSupplier.get() : convert(stored);
        }

        @SuppressWarnings("unchecked")
        T convert(Object stored) {
            return (T) stored;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder parent, List<String> path, Supplier<Integer> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        Integer convert(Object stored) {
            return ((Number) stored).intValue();
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(Builder parent, List<String> path, Supplier<Long> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        Long convert(Object stored) {
            return ((Number) stored).longValue();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(Builder parent, List<String> path, Supplier<T> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        T convert(Object stored) {
            return Enum.valueOf(defaultSupplier.get().getDeclaringClass(), (String) stored);
        }
    }
}
