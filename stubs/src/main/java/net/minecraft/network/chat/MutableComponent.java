// Stand-in for Minecraft's MutableComponent: a styled Component. Translations come from the
// assets/<mod id>/lang/en_us.json files of the mods named by META-INF/neoforge.mods.toml files on
// the class path; an unknown key stands for itself.
package net.minecraft.network.chat;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static Map<String, String> language;
    private final String text;
    private final Object[] args;
    private final boolean translatable;
    private ChatFormatting style;

    MutableComponent(String text, Object[] args, boolean translatable) {
        this.text = text;
        this.args = args;
        this.translatable = translatable;
    }

    public MutableComponent withStyle(ChatFormatting style) {
        this.style = style;
        return this;
    }

    @Override
    public String getString() {
        if (!translatable) {
            return text;
        }
        Object[] shown = Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : String.valueOf(arg)).toArray();
        // String.format accepts any Java conversion, such as %d, where Minecraft's translations
        // take only %s, %n$s and %%.
        return String.format(language().getOrDefault(text, text), shown);
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            ClassLoader loader = MutableComponent.class.getClassLoader();
            try {
                for (URL modsToml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                    for (Config mod : new TomlParser().parse(modsToml).<List<Config>>get("mods")) {
                        URL lang = loader.getResource("assets/" + mod.get("modId") + "/lang/en_us.json");
                        if (lang != null) {
                            try (Reader reader = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                                language.putAll(new Gson().<Map<String, String>>fromJson(reader, Map.class));
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return language;
    }
}
