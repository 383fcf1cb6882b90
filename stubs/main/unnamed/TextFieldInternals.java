// Stand-in for Compose foundation's text-field decoration internals (CoreTextField's size, line-count
// and scroll modifiers, TextFieldScrollerPosition, TextRange, Dp), as
// ListSection calls them. Compile-level: nothing reaches them; the modifiers are placeholders that
// the plain renderer ignores.
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Types that ListSection only stores or passes on.
interface ContentInsets {
}

interface TextStyle {
}

interface dd2 {
}

interface k32 {
}

interface w61 {
}

interface q00 {
}

// Text-field state: the minimum single-line height (a Dp).
class TextFieldState {
    public final State minHeightForSingleLineField;

    TextFieldState(State minHeightForSingleLineField) {
        this.minHeightForSingleLineField = minHeightForSingleLineField;
    }
}

// Dp: a float value; b is its equality test.
final class Dp {
    public final float f;

    Dp(float f) {
        this.f = f;
    }

    static boolean areEqual(float a, float b) {
        return Float.compare(a, b) == 0;
    }
}

// Scroller position: f holds the orientation (an Orientation), e the last seen selection.
class TextFieldScrollerPosition {
    public final State f;
    public long e;

    TextFieldScrollerPosition(State f) {
        this.f = f;
    }
}

// Text-field value: a is the text, b the packed selection (start in the high, end in the low 32 bits).
class TextFieldValue {
    public final AnnotatedString a;
    public final long b;

    TextFieldValue(AnnotatedString a, long b) {
        this.a = a;
        this.b = b;
    }
}

enum Orientation {
    Vertical,
    Horizontal
}

// TextRange helpers: c is the zero range's start; f is the smaller end of a packed range.
final class TextRange {
    static final int ZERO_START = 0;

    static int min(long range) {
        return Math.min((int) (range >> 32), (int) (range & 0xffffffffL));
    }
}

// Line-count check.
final class LineCountCheck {
    static void validateMinMaxLines(int minLines, int maxLines) {
        if (minLines < 0 || maxLines < minLines) {
            throw new IllegalArgumentException("minLines " + minLines + " and maxLines " + maxLines + " must satisfy 0 <= minLines <= maxLines");
        }
    }
}

// Height-in-lines modifier.
final class HeightInLinesModifier implements Modifier {
    public final TextStyle state;
    public final int minLines;
    public final int maxLines;

    HeightInLinesModifier(TextStyle state, int minLines, int maxLines) {
        this.state = state;
        this.minLines = minLines;
        this.maxLines = maxLines;
    }
}

// Provider lambda that reads the state's current value.
final class StateValueProvider implements Function0<Object> {
    public final TextFieldState state;
    public final byte tag;

    StateValueProvider(TextFieldState state, byte tag) {
        this.state = state;
        this.tag = tag;
    }

    @Override
    public Object invoke() {
        return state.minHeightForSingleLineField.getValue();
    }
}

// Horizontal scroll layout modifier.
final class HorizontalScrollLayoutModifier implements Modifier {
    public final TextFieldScrollerPosition position;
    public final int cursorOffset;
    public final TransformedText text;
    public final Function0<?> layoutProvider;

    HorizontalScrollLayoutModifier(TextFieldScrollerPosition position, int cursorOffset, TransformedText text, Function0<?> layoutProvider) {
        this.position = position;
        this.cursorOffset = cursorOffset;
        this.text = text;
        this.layoutProvider = layoutProvider;
    }
}

// Vertical scroll layout modifier.
final class VerticalScrollLayoutModifier implements Modifier {
    public final TextFieldScrollerPosition position;
    public final int cursorOffset;
    public final TransformedText text;
    public final Function0<?> layoutProvider;

    VerticalScrollLayoutModifier(TextFieldScrollerPosition position, int cursorOffset, TransformedText text, Function0<?> layoutProvider) {
        this.position = position;
        this.cursorOffset = cursorOffset;
        this.text = text;
        this.layoutProvider = layoutProvider;
    }
}

// Modifier helpers (clip, graphics layer, insets): placeholders, the modifier passes through.
final class ClipModifiers {
    static Modifier clip(Modifier modifier) {
        return modifier;
    }
}

final class GraphicsLayerModifiers {
    static Modifier graphicsLayer(Modifier modifier) {
        return modifier;
    }
}

final class InsetsModifiers {
    static Modifier insetsPadding(Modifier modifier, ContentInsets insets) {
        return modifier;
    }
}

// Text-field state modifier element.
final class TextFieldMinSizeElement implements Modifier {
    public final TextStyle state;

    TextFieldMinSizeElement(TextStyle state) {
        this.state = state;
    }
}

// Captured arguments of the decoration content lambda.
final class DecorationContentArgs {
    public final k32 tabs;
    public final TextFieldState state;
    public final boolean hapticEnabled;
    public final dd2 colors;
    public final TaskScope scope;
    public final Function1<Object, Object> onClick;
    public final TextFieldValue value;
    public final w61 shapes;
    public final q00 strings;
    public final ContentInsets insets;
    public final int maxLines;

    DecorationContentArgs(k32 tabs, TextFieldState state, boolean hapticEnabled, dd2 colors, TaskScope scope, Function1<Object, Object> onClick, TextFieldValue value, w61 shapes, q00 strings, ContentInsets insets, int maxLines) {
        this.tabs = tabs;
        this.state = state;
        this.hapticEnabled = hapticEnabled;
        this.colors = colors;
        this.scope = scope;
        this.onClick = onClick;
        this.value = value;
        this.shapes = shapes;
        this.strings = strings;
        this.insets = insets;
        this.maxLines = maxLines;
    }
}
