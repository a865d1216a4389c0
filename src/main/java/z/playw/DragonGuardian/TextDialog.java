package z.playw.DragonGuardian;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextDialog {
    
    private int exitCode = 0;
    
    private GameCanvas canvas;
    
    private int mode = 0;
    private int kind = 0;
    
    private z.playw.engine.gfx.BitmapFont font;
    
    private StringBuffer entry = new StringBuffer();
    
    private char[] text = new char[0];
    private short[][] lines;
    
    private char[] title = new char[0];
    
    private int originX = 0;
    private int topOffset = 0;
    
    private int screenWidth = 0;
    private int areaHeight = 0;
    private int textTop = 0;
    private int bottomY = 0;
    private int borderSpan = 0;
    private int borderWidth = 0;
    private int left = 0;
    private int top = 0;
    private int width = 0;
    private int height = 0;
    private int buttonY = 0;
    
    public static int keyState = -1;
    
    private boolean scrollable = false;
    
    private int scrollOffset = 0;
    private int visibleLines = 0;
    
    private int flags;
    
    private boolean atBottom = false;
    private boolean atTop = true;
    
    private boolean running;
    
    public static void resetKeyState() {
        keyState = -1;
    }
    
    private TextDialog(final int mode, final int kind, final char[] text, final char[] title, final z.playw.engine.gfx.BitmapFont font, final GameCanvas canvas, final int flags) {
        this.mode = mode;
        this.kind = kind;
        this.text = text;
        this.title = title;
        this.flags = flags;
        this.font = font;
        this.canvas = canvas;
        this.atBottom = false;
        this.atTop = true;
        switch (kind) {
        case 0: {
            this.originX = 0;
            this.topOffset = 0;
            break;
        }
        case 1:
        case 2: {
            this.originX = 0;
            this.topOffset = 25;
            break;
        }
        }
        this.screenWidth = 128;
        this.areaHeight = 160 - this.topOffset - 15;
        this.textTop = this.topOffset + 10;
        this.bottomY = this.topOffset + this.areaHeight - 10;
        this.borderWidth = 5;
        this.borderSpan = this.borderWidth << 1;
        this.left = 10;
        this.top = this.textTop + this.borderWidth + 10;
        this.width = this.screenWidth - 20;
        this.height = this.areaHeight - 20 - (this.borderWidth << 1) - 20;
        this.lines = font.wrap(text, this.width);
        final int templateHeight = this.lines.length * (font.lineHeight + font.lineGap) - font.lineGap;
        keyState = -1;
        if (templateHeight > this.height) {
            this.scrollable = true;
        }
        this.visibleLines = this.height / (font.lineHeight + font.lineGap);
        switch (kind) {
            case 2: {
                this.top += this.height - templateHeight - 16 - 8 >> 1;
                this.buttonY = this.top + templateHeight + 8;
                break;
            }
        }
    }
    
    public final void render(final Graphics g) {
        this.font.setStyle(1);
        g.setClip(0, 0, 128, 160);
        if (this.kind == 0) {
            g.setColor(0xFF000000);
            g.fillRect(0, 0, 128, 160);
        }
        else {
            GameCanvas.drawBackground(g);
        }
        if (this.title != null && !this.title.equals("")) {
            this.font.drawText(g, this.title, 0, 0, 128, 25, 3);
        }
        g.setClip(this.left, this.top, this.width, this.height);
        switch (this.mode) {
            case 0:
            case 1:
            case 2: {
                if (this.scrollable) {
                    // draw only the wrapped lines visible at the current scroll offset
                    final z.playw.engine.gfx.BitmapFont font = this.font;
                    final char[] value = this.text;
                    final short[][] lines = this.lines;
                    final int left = this.left;
                    final int top = this.top + this.font.lineHeight - this.scrollOffset % (this.font.lineHeight + this.font.lineGap);
                    final int scrollOffset = this.scrollOffset;
                    final int fontHeightAndLineSpacing = this.font.lineHeight + this.font.lineGap;
                    final int visibleLines = this.visibleLines + 1;
                    final int width = this.width;
                    final int anchor = 1;
                    final int x = left + (width >> 1);
                    final int y = top + font.lineHeight;
                    final int lastLine = scrollOffset / fontHeightAndLineSpacing + visibleLines;
                    int fontCount;
                    if (lastLine > lines.length) {
                        fontCount = lines.length;
                    }
                    else {
                        fontCount = lastLine;
                    }
                    int txt = y;
                    for (int i = lastLine - visibleLines; i < fontCount; ++i) {
                        if (lines[i][2] != 0) {
                            font.drawWrappedLine(g, value, x, txt, anchor, lines[i]);
                        }
                        txt = txt + font.lineGap + font.lineHeight;
                    }
                    break;
                }
                this.font.drawText(g, this.text, this.left, this.top + (this.font.lineHeight >> 1), this.width, this.height, 3);
                break;
            }
            case 3: {
                this.font.drawText(g, this.text, this.left, this.top, this.width, this.height, 17);
                break;
            }
        }
        g.setClip(0, 0, 128, 160);
        switch (this.mode) {
            case 3: {
                g.drawRect(4, this.buttonY, 119, 15);
                this.font.drawString(g, this.entry.toString(), 4, this.buttonY, 120, 16, 3);
                break;
            }
        }
        if (this.scrollable) {
            // scroll arrows above and below the text area
            g.setColor(0xFFFFFF00);
            for (int i = 0; i < this.borderWidth; ++i) {
                final int p = this.borderSpan - i * 2;
                final int x2 = 128 - p >> 1;
                if (!this.atTop) {
                    g.drawLine(x2, this.textTop + this.borderWidth - i - 1, x2 + p - 1, this.textTop + this.borderWidth - i - 1);
                }
                if (!this.atBottom) {
                    g.drawLine(x2, this.bottomY - this.borderWidth + i, x2 + p - 1, this.bottomY - this.borderWidth + i);
                }
            }
        }
        if (this.mode != 2) {
            GameCanvas.drawSoftKeys(g, this.flags);
        }
    }
    

    public static int runDialog(final int mode, final int kind, final char[] text, final char[] title, final z.playw.engine.gfx.BitmapFont font, final GameCanvas canvas, final int flags) {
        // always opened with layout kind 1
        canvas.activeDialog = new TextDialog(mode, 1, text, title, font, canvas, flags);
        final TextDialog dialog = canvas.activeDialog;
        GameCanvas.input.reset();
        GameCanvas.lastFrameTime = System.currentTimeMillis();
        GameCanvas.accumulatedTime = 0;
        dialog.running = true;
        while (dialog.running && GameCanvas.gameRunning) {
            GameCanvas.needsRepaint = false;
            GameCanvas.accumulatedTime += (int)GameCanvas.elapsedSinceFrame();
            // fixed 50 ms update steps
            while (GameCanvas.accumulatedTime > 50 && dialog.running) {
                GameCanvas.needsRepaint = true;
                final TextDialog dialog2 = dialog;
                if (dialog.scrollable) {
                    if (keyState == 1) {
                        dialog2.scrollUp();
                    }
                    else if (keyState == 2) {
                        dialog2.scrollDown();
                    }
                }
                switch (dialog2.mode) {
                    case 3: {
                        if (dialog2.entry.length() == 0) {
                            dialog2.flags = 4;
                            break;
                        }
                        if (dialog2.entry.length() < 3) {
                            dialog2.flags = 8;
                            break;
                        }
                        if (dialog2.entry.length() >= 3) {
                            dialog2.flags = 9;
                            break;
                        }
                        break;
                    }
                }
                GameCanvas.accumulatedTime -= 50;
            }
            if (GameCanvas.needsRepaint) {
                ((Canvas)dialog.canvas).repaint();
                ((Canvas)dialog.canvas).serviceRepaints();
                GameCanvas.lastFrameTime = System.currentTimeMillis();
            }
            try {
                Thread.sleep(5L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            final TextDialog current = dialog;
            if (GameCanvas.input != null) {
                while (GameCanvas.input.hasKey) {
                    keyState = -1;
                    final char key = GameCanvas.input.nextKey();
                    switch (GameCanvas.input.eventType) {
                        case 0: {
                            switch (key) {
                                case '\u0005':
                                case '2': {
                                    if (current.scrollable) {
                                        keyState = 1;
                                        current.scrollUp();
                                        break;
                                    }
                                    break;
                                }
                                case '\u0000': {
                                    switch (current.mode) {
                                        case 1:
                                        case 5: {
                                            current.exitCode = 1;
                                            current.running = false;
                                            break;
                                        }
                                        case 0: {
                                            if ((current.flags & 0x1) == 0x1) {
                                                current.running = false;
                                                break;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case '\u0001': {
                                    switch (current.mode) {
                                        case 1:
                                        case 5: {
                                            current.exitCode = 2;
                                            current.running = false;
                                            break;
                                        }
                                        case 3: {
                                            current.running = false;
                                            break;
                                        }
                                        case 0: {
                                            if ((current.flags & 0x4) == 0x4) {
                                                current.running = false;
                                                break;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case '\u0006':
                                case '8': {
                                    if (current.scrollable) {
                                        keyState = 2;
                                        current.scrollDown();
                                        break;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 1: {
                            keyState = -1;
                            break;
                        }
                    }
                }
                GameCanvas.input.eventType = -100;
            }
        }
        GameCanvas.input.reset();
        final int ec = canvas.activeDialog.exitCode;
        canvas.activeDialog = null;
        System.gc();
        return ec;
    }
    
    private void scrollDown() {
        this.scrollOffset += 2;
        this.atBottom = false;
        this.atTop = false;
        if (this.scrollOffset >= (this.lines.length - this.visibleLines) * (this.font.lineHeight + this.font.lineGap)) {
            this.scrollOffset = (this.lines.length - this.visibleLines) * (this.font.lineHeight + this.font.lineGap);
            this.atBottom = true;
        }
    }
    
    private void scrollUp() {
        this.atBottom = false;
        this.atTop = false;
        this.scrollOffset -= 2;
        if (this.scrollOffset < 0) {
            this.atTop = true;
            this.scrollOffset = 0;
        }
    }
}
