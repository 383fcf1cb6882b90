/*
 * Composes one list section. It builds a modifier chain from the list state's height, the line
 * bounds, a selection-driven scroll element and the caller's modifiers, then hands content built
 * from pu to yf0.f. constraints.b carries the current selection, and each run compares it with
 * pager.e before storing it back. The pager's orientation picks between two scroll element types,
 * both built from the same changed offset, layout and delta callback. The body is skipped through
 * composer.Q() when the gating check fails.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ListSection implements Function2<Object, Object, Object> {
    public final mj insets;
    public final ys0 listState;
    public final v42 modifier;
    public final boolean expanded;
    public final int maxLines;
    public final boolean enabled;
    public final e11 innerModifier;
    public final e11 outerModifier;
    public final e11 overlayModifier;
    public final boolean hapticEnabled;
    public final dd2 colors;
    public final TaskScope typography;
    public final Function1<Object, Object> onClick;
    public final k32 tabs;
    public final c32 pager;
    public final t32 constraints;
    public final lq1 density;
    public final e11 decoration;
    public final w61 shapes;
    public final q00 strings;

    public ListSection(v42 modifier, ys0 listState, int expanded, int maxLines, boolean enabled, c32 pager, t32 constraints, lq1 density, e11 decoration, e11 outerModifier, e11 innerModifier, e11 overlayModifier, mj insets, k32 tabs, boolean hapticEnabled, dd2 colors, TaskScope typography, Function1<Object, Object> onClick, w61 shapes, q00 strings) {
        this.modifier = modifier;
        this.listState = listState;
        // Any nonzero int counts as expanded.
        this.expanded = expanded != 0;
        this.maxLines = maxLines;
        this.enabled = enabled;
        this.pager = pager;
        this.constraints = constraints;
        this.density = density;
        this.decoration = decoration;
        this.outerModifier = outerModifier;
        this.innerModifier = innerModifier;
        this.overlayModifier = overlayModifier;
        this.insets = insets;
        this.tabs = tabs;
        this.hapticEnabled = hapticEnabled;
        this.colors = colors;
        this.typography = typography;
        this.onClick = onClick;
        this.shapes = shapes;
        this.strings = strings;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        t32 constraints = this.constraints;
        // Two ints are packed into one long: the high 32 bits and the low 32 bits are compared
        // separately below.
        long selectedIndex = constraints.b;
        dg0 composer = (dg0) composerArg;
        int changed = (Integer) changedArg;
        if (composer.N(changed & 1, (changed & 3) != 2)) {
            ys0 listState = this.listState;
            float height = ((o30) listState.g.getValue()).f;
            // When o30.b(height, 0.0F) holds, du1.c gets NaN as its second bound instead of the
            // height.
            float maxHeight = o30.b(height, 0.0F) ? Float.NaN : height;
            e11 outerModifier = du1.c(b11.a, height, maxHeight);
            // expanded = true with maxLines = Integer.MAX_VALUE gives (1, MAX_VALUE), so no ci0 is
            // added. Collapsed gives a minimum of 0, and ci0 is added whenever enabled is true.
            int minLines = this.expanded ? 1 : 0;
            int maxLines = this.maxLines;
            ed0.F(minLines, maxLines);
            v42 modifier = this.modifier;
            if ((minLines != 1 || maxLines != Integer.MAX_VALUE) && this.enabled) {
                outerModifier = outerModifier.c(new ci0(modifier, minLines, maxLines));
            }
            // The delta callback captures only listState, so it is rebuilt only when listState
            // changes.
            boolean valueChanged = composer.h(listState);
            Object deltaWithOrientationCheck = composer.K();
            if (valueChanged || deltaWithOrientationCheck == vr.a) {
                deltaWithOrientationCheck = new c9(listState, (byte) 8);
                composer.f0(deltaWithOrientationCheck);
            }
            Function0<?> deltaCallback = (Function0<?>) deltaWithOrientationCheck;
            c32 layoutSelectionSlot = this.pager;
            o91 orientation = (o91) layoutSelectionSlot.f.getValue();
            int defaultRange = o42.c;
            // Offset that differs from the previous selection
            int changedOffset = (int) (selectedIndex >> 32);
            long previousSelection = layoutSelectionSlot.e;
            if (changedOffset == (int) (previousSelection >> 32)) {
                changedOffset = (int) (selectedIndex & 0xffffffffL);
                if (changedOffset == (int) (previousSelection & 0xffffffffL)) {
                    changedOffset = o42.f(selectedIndex);
                }
            }
            // Stored after the comparison so that the next run compares against this selection.
            layoutSelectionSlot.e = selectedIndex;
            vb text = constraints.a;
            y62 layoutSlot = vy0.p(this.density, text);
            int layoutValue = orientation.ordinal();
            e11 scrollModifier;
            // Ordinal 0 uses eb2 and 1 uses ti0. Any other orientation ends the body with null
            // after Failures.noBranchMatched().
            if (layoutValue != 0) {
                if (layoutValue != 1) {
                    Failures.noBranchMatched();
                    return null;
                }
                scrollModifier = new ti0(layoutSelectionSlot, changedOffset, layoutSlot, deltaCallback);
            } else {
                scrollModifier = new eb2(layoutSelectionSlot, changedOffset, layoutSlot, deltaCallback);
            }
            // The chain is built in this fixed order: sized and bounded base, scroll element,
            // decoration, outer, q32, inner, overlay. cn0.l then applies the insets to the whole
            // chain.
            e11 decorationModifier = jm1.n(fa1.a(outerModifier)).c(scrollModifier).c(this.decoration).c(this.outerModifier).c(new q32(modifier)).c(this.innerModifier).c(this.overlayModifier);
            mj insets = this.insets;
            // The content lambda gets the same listState, constraints, insets and maxLines as the
            // frame, so both stay consistent.
            yf0.f(cn0.l(decorationModifier, insets), Section.H(1412697320, new pu(this.tabs, listState, this.hapticEnabled, this.colors, this.typography, this.onClick, constraints, this.shapes, this.strings, insets, maxLines), composer), composer, 48);
        } else {
            composer.Q();
        }
        return Unit.INSTANCE;
    }
}
