// Stand-in for Jade's ClientViewGroup: client-side views rebuilt from a ViewGroup.
package snownee.jade.api.view;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class ClientViewGroup<T> {
    public final List<T> views;

    public ClientViewGroup(List<T> views) {
        this.views = views;
    }

    public static <IN, OUT> List<ClientViewGroup<OUT>> map(List<ViewGroup<IN>> groups, Function<IN, OUT> itemFactory, BiConsumer<ViewGroup<IN>, ClientViewGroup<OUT>> clientGroupDecorator) {
        return groups.stream().map(group -> {
            ClientViewGroup<OUT> clientGroup = new ClientViewGroup<>(group.views.stream().map(itemFactory).toList());
            if (clientGroupDecorator != null) {
                clientGroupDecorator.accept(group, clientGroup);
            }
            return clientGroup;
        }).toList();
    }
}
