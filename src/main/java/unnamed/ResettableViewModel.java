/*
 * Keeps a MutableVector of items and empties it in d() when its count is not positive. A positive count
 * goes to holder.d(0) and then VisualTransformation.b().
 */
package unnamed;

public class ResettableViewModel extends ViewModel {
    public static final DefaultViewModelFactory DefaultFactory = new DefaultViewModelFactory((byte) 1);
    public final MutableVector items = new MutableVector(0);

    @Override
    public final void d() {
        MutableVector holder = this.items;
        int size = holder.h;
        if (size <= 0) {
            Object[] values = holder.g;
            for (int i = 0; i < size; i++) {
                values[i] = null;
            }
            holder.h = 0;
            return;
        }
        holder.d(0).getClass();
        VisualTransformation.b();
    }
}
