package z.playw.DragonGuardian;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import z.playw.engine.gfx.BitmapFont;

public final class TextDialog {
    
    private int exitCode = 0;
    
    private GameCanvas canvas;
    
    private int mode = 0;
    private int kind = 0;
    
    private BitmapFont font;
    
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
    
    private TextDialog(final int mode, final int kind, final char[] text, final char[] title, final BitmapFont font, final GameCanvas canvas, final int flags) {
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
        final int textHeight = this.lines.length * (font.lineHeight + font.lineGap) - font.lineGap;
        keyState = -1;
        if (textHeight > this.height) {
            this.scrollable = true;
        }
        this.visibleLines = this.height / (font.lineHeight + font.lineGap);
        switch (kind) {
            case 2: {
                this.top += this.height - textHeight - 16 - 8 >> 1;
                this.buttonY = this.top + textHeight + 8;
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
                    final int top = this.top + this.font.lineHeight - this.scrollOffset % (this.font.lineHeight + this.font.lineGap);
                    final int fontHeightAndLineSpacing = this.font.lineHeight + this.font.lineGap;
                    final int visibleLines = this.visibleLines + 1;
                    final int anchor = 1;
                    final int x = left + (width >> 1);
                    final int y = top + font.lineHeight;
                    final int lastLine = scrollOffset / fontHeightAndLineSpacing + visibleLines;
                    int endLine;
                    if (lastLine > lines.length) {
                        endLine = lines.length;
                    }
                    else {
                        endLine = lastLine;
                    }
                    int lineY = y;
                    for (int i = lastLine - visibleLines; i < endLine; ++i) {
                        if (lines[i][2] != 0) {
                            font.drawWrappedLine(g, text, x, lineY, anchor, lines[i]);
                        }
                        lineY = lineY + font.lineGap + font.lineHeight;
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
                final int arrowWidth = this.borderSpan - i * 2;
                final int arrowX = 128 - arrowWidth >> 1;
                if (!this.atTop) {
                    g.drawLine(arrowX, this.textTop + this.borderWidth - i - 1, arrowX + arrowWidth - 1, this.textTop + this.borderWidth - i - 1);
                }
                if (!this.atBottom) {
                    g.drawLine(arrowX, this.bottomY - this.borderWidth + i, arrowX + arrowWidth - 1, this.bottomY - this.borderWidth + i);
                }
            }
        }
        if (this.mode != 2) {
            GameCanvas.drawSoftKeys(g, this.flags);
        }
    }
    

    public static int runDialog(final int mode, final int kind, final char[] text, final char[] title, final BitmapFont font, final GameCanvas canvas, final int flags) {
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
                if (dialog.scrollable) {
                    if (keyState == 1) {
                        dialog.scrollUp();
                    }
                    else if (keyState == 2) {
                        dialog.scrollDown();
                    }
                }
                switch (dialog.mode) {
                    case 3: {
                        if (dialog.entry.length() == 0) {
                            dialog.flags = 4;
                            break;
                        }
                        if (dialog.entry.length() < 3) {
                            dialog.flags = 8;
                            break;
                        }
                        if (dialog.entry.length() >= 3) {
                            dialog.flags = 9;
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
            if (GameCanvas.input != null) {
                while (GameCanvas.input.hasKey) {
                    keyState = -1;
                    final char key = GameCanvas.input.nextKey();
                    switch (GameCanvas.input.eventType) {
                        case 0: {
                            switch (key) {
                                case '\u0005':
                                case '2': {
                                    if (dialog.scrollable) {
                                        keyState = 1;
                                        dialog.scrollUp();
                                        break;
                                    }
                                    break;
                                }
                                case '\u0000': {
                                    switch (dialog.mode) {
                                        case 1:
                                        case 5: {
                                            dialog.exitCode = 1;
                                            dialog.running = false;
                                            break;
                                        }
                                        case 0: {
                                            if ((dialog.flags & 0x1) == 0x1) {
                                                dialog.running = false;
                                                break;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case '\u0001': {
                                    switch (dialog.mode) {
                                        case 1:
                                        case 5: {
                                            dialog.exitCode = 2;
                                            dialog.running = false;
                                            break;
                                        }
                                        case 3: {
                                            dialog.running = false;
                                            break;
                                        }
                                        case 0: {
                                            if ((dialog.flags & 0x4) == 0x4) {
                                                dialog.running = false;
                                                break;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case '\u0006':
                                case '8': {
                                    if (dialog.scrollable) {
                                        keyState = 2;
                                        dialog.scrollDown();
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
        final int exitCode = canvas.activeDialog.exitCode;
        canvas.activeDialog = null;
        System.gc();
        return exitCode;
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
