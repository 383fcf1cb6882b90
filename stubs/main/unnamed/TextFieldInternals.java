// Stand-in for Compose foundation's text-field decoration internals (CoreTextField's size, line-count
// and scroll modifiers, TextFieldScrollerPosition, TextRange, Dp) under their obfuscated names, as
// ListSection calls them. Compile-level: nothing reaches them; the modifiers are placeholders that
// the plain renderer ignores.
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Types that ListSection only stores or passes on.
interface mj {
}

interface v42 {
}

interface dd2 {
}

interface k32 {
}

interface w61 {
}

interface q00 {
}

// Text-field state: g holds the minimum single-line height (an o30).
class ys0 {
    public final cx1 g;

    ys0(cx1 g) {
        this.g = g;
    }
}

// Dp: a float value; b is its equality test.
final class o30 {
    public final float f;

    o30(float f) {
        this.f = f;
    }

    static boolean b(float a, float b) {
        return Float.compare(a, b) == 0;
    }
}

// Scroller position: f holds the orientation (an o91), e the last seen selection.
class c32 {
    public final cx1 f;
    public long e;

    c32(cx1 f) {
        this.f = f;
    }
}

// Text-field value: a is the text, b the packed selection (start in the high, end in the low 32 bits).
class t32 {
    public final vb a;
    public final long b;

    t32(vb a, long b) {
        this.a = a;
        this.b = b;
    }
}

enum o91 {
    Vertical,
    Horizontal
}

// TextRange helpers: c is the zero range's start; f is the smaller end of a packed range.
final class o42 {
    static final int c = 0;

    static int f(long range) {
        return Math.min((int) (range >> 32), (int) (range & 0xffffffffL));
    }
}

// Line-count check.
final class ed0 {
    static void F(int minLines, int maxLines) {
        if (minLines < 0 || maxLines < minLines) {
            throw new IllegalArgumentException("minLines " + minLines + " and maxLines " + maxLines + " must satisfy 0 <= minLines <= maxLines");
        }
    }
}

// Height-in-lines modifier.
final class ci0 implements e11 {
    public final v42 state;
    public final int minLines;
    public final int maxLines;

    ci0(v42 state, int minLines, int maxLines) {
        this.state = state;
        this.minLines = minLines;
        this.maxLines = maxLines;
    }
}

// Provider lambda that reads the state's current value.
final class c9 implements Function0<Object> {
    public final ys0 state;
    public final byte tag;

    c9(ys0 state, byte tag) {
        this.state = state;
        this.tag = tag;
    }

    @Override
    public Object invoke() {
        return state.g.getValue();
    }
}

// Horizontal scroll layout modifier.
final class ti0 implements e11 {
    public final c32 position;
    public final int cursorOffset;
    public final y62 text;
    public final Function0<?> layoutProvider;

    ti0(c32 position, int cursorOffset, y62 text, Function0<?> layoutProvider) {
        this.position = position;
        this.cursorOffset = cursorOffset;
        this.text = text;
        this.layoutProvider = layoutProvider;
    }
}

// Vertical scroll layout modifier.
final class eb2 implements e11 {
    public final c32 position;
    public final int cursorOffset;
    public final y62 text;
    public final Function0<?> layoutProvider;

    eb2(c32 position, int cursorOffset, y62 text, Function0<?> layoutProvider) {
        this.position = position;
        this.cursorOffset = cursorOffset;
        this.text = text;
        this.layoutProvider = layoutProvider;
    }
}

// Modifier helpers (clip, graphics layer, insets): placeholders, the modifier passes through.
final class jm1 {
    static e11 n(e11 modifier) {
        return modifier;
    }
}

final class fa1 {
    static e11 a(e11 modifier) {
        return modifier;
    }
}

final class cn0 {
    static e11 l(e11 modifier, mj insets) {
        return modifier;
    }
}

// Text-field state modifier element.
final class q32 implements e11 {
    public final v42 state;

    q32(v42 state) {
        this.state = state;
    }
}

// Captured arguments of the decoration content lambda.
final class pu {
    public final k32 tabs;
    public final ys0 state;
    public final boolean hapticEnabled;
    public final dd2 colors;
    public final TaskScope scope;
    public final Function1<Object, Object> onClick;
    public final t32 value;
    public final w61 shapes;
    public final q00 strings;
    public final mj insets;
    public final int maxLines;

    pu(k32 tabs, ys0 state, boolean hapticEnabled, dd2 colors, TaskScope scope, Function1<Object, Object> onClick, t32 value, w61 shapes, q00 strings, mj insets, int maxLines) {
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
