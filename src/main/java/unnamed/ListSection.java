/*
 * Composes one list section. It builds a modifier chain from the list state's height, the line
 * bounds, a selection-driven scroll element and the caller's modifiers, then hands content built
 * from DecorationContentArgs to StringResourceAndLayout.SimpleLayout. constraints.b carries the current selection, and each run compares it with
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
    public final ContentInsets insets;
    public final TextFieldState listState;
    public final TextStyle modifier;
    public final boolean expanded;
    public final int maxLines;
    public final boolean enabled;
    public final Modifier innerModifier;
    public final Modifier outerModifier;
    public final Modifier overlayModifier;
    public final boolean hapticEnabled;
    public final dd2 colors;
    public final TaskScope typography;
    public final Function1<Object, Object> onClick;
    public final k32 tabs;
    public final TextFieldScrollerPosition pager;
    public final TextFieldValue constraints;
    public final VisualTransformation density;
    public final Modifier decoration;
    public final w61 shapes;
    public final q00 strings;

    public ListSection(TextStyle modifier, TextFieldState listState, int expanded, int maxLines, boolean enabled, TextFieldScrollerPosition pager, TextFieldValue constraints, VisualTransformation density, Modifier decoration, Modifier outerModifier, Modifier innerModifier, Modifier overlayModifier, ContentInsets insets, k32 tabs, boolean hapticEnabled, dd2 colors, TaskScope typography, Function1<Object, Object> onClick, w61 shapes, q00 strings) {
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
        TextFieldValue constraints = this.constraints;
        // Two ints are packed into one long: the high 32 bits and the low 32 bits are compared
        // separately below.
        long selectedIndex = constraints.b;
        ComposerImpl composer = (ComposerImpl) composerArg;
        int changed = (Integer) changedArg;
        if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
            TextFieldState listState = this.listState;
            float height = ((Dp) listState.minHeightForSingleLineField.getValue()).f;
            // When Dp.areEqual(height, 0.0F) holds, SizeKt.heightIn gets NaN as its second bound instead of the
            // height.
            float maxHeight = Dp.areEqual(height, 0.0F) ? Float.NaN : height;
            Modifier outerModifier = SizeKt.heightIn(Modifier.Companion, height, maxHeight);
            // expanded = true with maxLines = Integer.MAX_VALUE gives (1, MAX_VALUE), so no HeightInLinesModifier is
            // added. Collapsed gives a minimum of 0, and HeightInLinesModifier is added whenever enabled is true.
            int minLines = this.expanded ? 1 : 0;
            int maxLines = this.maxLines;
            LineCountCheck.validateMinMaxLines(minLines, maxLines);
            TextStyle modifier = this.modifier;
            if ((minLines != 1 || maxLines != Integer.MAX_VALUE) && this.enabled) {
                outerModifier = outerModifier.then(new HeightInLinesModifier(modifier, minLines, maxLines));
            }
            // The delta callback captures only listState, so it is rebuilt only when listState
            // changes.
            boolean valueChanged = composer.changedInstance(listState);
            Object deltaWithOrientationCheck = composer.rememberedValue();
            if (valueChanged || deltaWithOrientationCheck == Composer.Empty) {
                deltaWithOrientationCheck = new StateValueProvider(listState, (byte) 8);
                composer.updateRememberedValue(deltaWithOrientationCheck);
            }
            Function0<?> deltaCallback = (Function0<?>) deltaWithOrientationCheck;
            TextFieldScrollerPosition layoutSelectionSlot = this.pager;
            Orientation orientation = (Orientation) layoutSelectionSlot.f.getValue();
            int defaultRange = TextRange.ZERO_START;
            // Offset that differs from the previous selection
            int changedOffset = (int) (selectedIndex >> 32);
            long previousSelection = layoutSelectionSlot.e;
            if (changedOffset == (int) (previousSelection >> 32)) {
                changedOffset = (int) (selectedIndex & 0xffffffffL);
                if (changedOffset == (int) (previousSelection & 0xffffffffL)) {
                    changedOffset = TextRange.min(selectedIndex);
                }
            }
            // Stored after the comparison so that the next run compares against this selection.
            layoutSelectionSlot.e = selectedIndex;
            AnnotatedString text = constraints.a;
            TransformedText layoutSlot = MaterializeAndFilter.filterWithValidation(this.density, text);
            int layoutValue = orientation.ordinal();
            Modifier scrollModifier;
            // Ordinal 0 uses VerticalScrollLayoutModifier and 1 uses HorizontalScrollLayoutModifier. Any other orientation ends the body with null
            // after Failures.noBranchMatched().
            if (layoutValue != 0) {
                if (layoutValue != 1) {
                    Failures.noBranchMatched();
                    return null;
                }
                scrollModifier = new HorizontalScrollLayoutModifier(layoutSelectionSlot, changedOffset, layoutSlot, deltaCallback);
            } else {
                scrollModifier = new VerticalScrollLayoutModifier(layoutSelectionSlot, changedOffset, layoutSlot, deltaCallback);
            }
            // The chain is built in this fixed order: sized and bounded base, scroll element,
            // decoration, outer, TextFieldMinSizeElement, inner, overlay. InsetsModifiers.insetsPadding then applies the insets to the whole
            // chain.
            Modifier decorationModifier = ClipModifiers.clip(GraphicsLayerModifiers.graphicsLayer(outerModifier)).then(scrollModifier).then(this.decoration).then(this.outerModifier).then(new TextFieldMinSizeElement(modifier)).then(this.innerModifier).then(this.overlayModifier);
            ContentInsets insets = this.insets;
            // The content lambda gets the same listState, constraints, insets and maxLines as the
            // frame, so both stay consistent.
            StringResourceAndLayout.SimpleLayout(InsetsModifiers.insetsPadding(decorationModifier, insets), Section.H(1412697320, new DecorationContentArgs(this.tabs, listState, this.hapticEnabled, this.colors, this.typography, this.onClick, constraints, this.shapes, this.strings, insets, maxLines), composer), composer, 48);
        } else {
            composer.Q();
        }
        return Unit.INSTANCE;
    }
}
