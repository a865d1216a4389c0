/*
 * Loads a packed sprite-animation blob from a byte array and draws its frames to an LCDUI Graphics
 * through Nokia DirectGraphics in 16-bit ARGB 4444 pixels. The constructor reads, in stream order,
 * frame sizes, a palette, run-length-encoded frame pixels, entry groups (frame placements with x/y
 * offsets), timed sequences of groups and optional FrameRect lists. Drawing first maps a time
 * value to a sequence step through getFrameIndex; drawEntries then decodes or fetches each placed
 * frame in the current palette column. Decoded frames live either in a per-instance prebuilt array
 * or in a static round-robin cache of 200 slots shared by all non-prebuilt instances. That shared
 * cache must be sized by initCache after those instances are constructed and before they draw.
 */
package z.playw.engine.graphics;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Animation {
    /**
     * One Vector of FrameRect per entry group, filled by readSequenceGroups in group order.
     */
    private Vector sequences = new Vector();
    /**
     * Start of this instance's key range in the shared cache, and which cache it uses; cacheIndex
     * stays -1 for prebuilt instances, which never touch the shared cache.
     */
    private int cacheOffset, cacheIndex = -1;
    /**
     * Decoded frame pixels per cache slot; the static arrays hold two caches, but the methods here
     * only fill cache 0.
     */
    private static short[][][] pixelCache = new short[2][][];
    /**
     * Key currently held by each slot, needed to unmap that key when the slot is overwritten.
     */
    private static short[][] cacheSlotKeys = new short[2][];
    /**
     * Maps a key to its slot number, or -1 when the frame is not cached.
     */
    private static short[][] cacheIndexMap = new short[2][];
    /**
     * Count of keys reserved so far by non-prebuilt constructors; initCache sizes cacheIndexMap
     * from it.
     */
    private static short[] cacheUsed = new short[2];
    /**
     * Next slot to overwrite, wrapping round-robin.
     */
    private static short[] cacheCursor = new short[2];
    private boolean prebuilt = false;
    private int[] frameIndex;
    /**
     * Palette colors per column, each color repeated pixelScale times in a row.
     */
    private short[] pixels;
    private int[] frameOffsets;
    private byte[] frameData;
    private byte shiftBits;
    private int indexMask;
    private int pixelsPerRow;
    private int depth;
    private int pixelScale;
    private byte[] rawPixels = null;
    private byte columns;
    /**
     * Palette column used when drawing.
     */
    private byte currentFrame = 0;
    private int frameTotal;
    private byte[] frameSizes;
    /**
     * End index of each entry group in entry fields; group g spans entryStarts[g] to
     * entryStarts[g+1].
     */
    private short[] entryStarts;
    /**
     * Triples of fields (frame number, x offset, y offset), one or two bytes per field.
     */
    private byte[] entries;
    private short[] sequenceStarts;
    /**
     * Three bytes per sequence step: entry-group number, duration, and a third byte not read here.
     */
    public byte[] sequenceData;
    private int[] sequenceDurations;
    private short sequenceCount;
    private boolean finished;
    private int lastIndex;
    private static final byte VERSION_1 = 1;
    private byte format;
    private boolean extended;
    /**
     * Prebuilt frames indexed frame + frameTotal * column.
     */
    private short[][] cachedFrames;

    /**
     * Reads a count byte, then that many FrameRect records, tagging each with the group value i
     * and appending only those with positive width and height; a read failure is printed and
     * whatever was appended so far is returned.
     */
    private static Vector readEntries(DataInputStream dataInputStream,Vector vector, int i) {
        FrameRect rect;
        try {
            byte num=dataInputStream.readByte();
            for (int l = 0; l < num; l++) {
                rect = new FrameRect();
                rect.group = (byte) i;
                rect.read(dataInputStream);
                if (rect.width > 0 && rect.height > 0) {
                    vector.addElement(rect);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return vector;
    }

    /**
     * Reads an optional trailer: if bytes remain, a short count of groups follows, each a list
     * tagged 1 and then a list tagged 0, merged into one Vector whose position matches the
     * entry-group number used by getEntries.
     */
    private void readSequenceGroups(DataInputStream dataInputStream) {
        try {
            if(dataInputStream.available()==0){
                return;
            }
            short s=dataInputStream.readShort();
            for (int l = 0; l < s; l++) {
                Vector vector=new Vector();
                vector=readEntries(dataInputStream,vector,1);
                vector=readEntries(dataInputStream,vector,0);
                sequences.addElement(vector);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sizes the lookup map of cache 0 to every key reserved so far, marks all keys empty and
     * allocates 200 pixel slots; instances constructed after this call hold keys past the map's
     * end. The argument is not read.
     */
    public static void initCache(int i) {
        cacheIndexMap[0] = new short[cacheUsed[0]];
        for (int j = 0; j < cacheIndexMap[0].length; j++) cacheIndexMap[0][j] = -1;

        pixelCache[0] = new short[200][];
        cacheSlotKeys[0] = new short[200];
    }

    /**
     * Empties cache 0: keys and slots are cleared, the cursor restarts at 0, and the reservation
     * counter is zeroed so later constructors hand out keys from 0 again; the map keeps its old
     * length until initCache runs again.
     */
    public static void resetCache(int i) {
        cacheCursor[0] = 0;
        if (cacheIndexMap[0] != null) for (int j = 0; j < cacheIndexMap[0].length; j++) cacheIndexMap[0][j] = -1;

        if (pixelCache[0] != null) for (int k = 0; k < pixelCache[0].length; k++) pixelCache[0][k] = null;

        cacheUsed[0] = 0;
        System.gc();
    }

    /**
     * Expands one frame into a width*height array of 4444 ARGB shorts using palette column set,
     * and returns null for 1x1 frames. For example, with depth 2, shiftBits is 6 and indexMask is
     * 0x3F, so byte 0xC5 gives color 5 and a run of 4, copying 4 shorts starting at column offset
     * 5*4.
     */
    private short[] buildFrame(int frame, int set) {
        int position = 0;
        int frameWidth = getFrameWidth(frame);
        int frameHeight = getFrameHeight(frame);
        if (frameWidth == 1 && frameHeight == 1) return null;
        short[] image = new short[frameWidth * frameHeight];
        for (int index = frameOffsets[frame]; index < frameOffsets[frame + 1]; ++index) {
            // low bits: palette index, high bits: run length - 1
            int color = indexMask & frameData[index];
            int run = ((0xff & frameData[index]) >>> shiftBits) + 1;
            // The run is at most pixelScale long, so the copy stays inside that color's replicated
            // slice of the column block.
            System.arraycopy(pixels, (set * pixelScale * pixelsPerRow) + (color * pixelScale), image, position, run);

            position += run;
        }
        return image;
    }

    /**
     * Parses with identity palette columns and no collision copy; hasCoord is ignored. With cache
     * true, every frame is decoded now; otherwise the frames are decoded on demand in drawEntries
     * through shared cache 0.
     */
    public Animation(byte[] data, int hasCoord, boolean cache) {
        this(data, 0, null, false, false, cache);
        if (!cache) {
            // Reserves columns*frameTotal consecutive keys after the previous reservation; e.g.
            // earlier reservations total 20, with 2 columns and 10 frames, so this instance owns
            // keys 20..39 and cacheUsed[0] becomes 40.
            cacheOffset = cacheUsed[0];
            cacheUsed[0] += columns * frameTotal;
            cacheIndex = 0;
        }
    }

    /**
     * Always prebuilds every frame, since setCount and cache have no effect; coords picks which
     * palette rows become columns, and collide keeps a copy of the raw palette bytes.
     */
    public Animation(byte[] data, int offset, int[] coords, boolean collide, int setCount, boolean cache) {
        this(data, offset, coords, collide, false, true);
    }

    /**
     * Any exception during parsing is printed and leaves the object partly filled.
     */
    private Animation(byte[] data, int offset, int[] coords, boolean collide, boolean hasCoord, boolean isCache)  {
        prebuilt = isCache;
        try {
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data, offset, data.length - offset);
            DataInputStream dataInputStream = new DataInputStream(byteInputStream);

            format = 0;

            // A leading byte of 1 is followed by the extended flag; any other leading byte is
            // consumed and the data is read as non-extended. In extended mode each size,
            // frame-number and offset field is two big-endian bytes.
            if (dataInputStream.readByte() == VERSION_1) {
                extended = dataInputStream.readByte() == 1 ;
            }

            
            short numFrames = dataInputStream.readShort();
            frameTotal = numFrames;

            if (extended) {
                // Two logical fields per frame (width, height); extended mode doubles the bytes
                // because readFrameBytes writes each field at twice its index.
                frameSizes= new byte[(numFrames<<2)];
            }else {
                frameSizes = new byte[numFrames<<1];
            }

            for (int i = 0; i < numFrames; i++) {
                int idx = i << 1;

                readFrameBytes(dataInputStream, frameSizes, idx);

                readFrameBytes(dataInputStream, frameSizes, idx + 1);
            }

            byte paletteCount = dataInputStream.readByte();
            pixelsPerRow = (0xff & dataInputStream.readByte());
            depth = 0xff & dataInputStream.readByte();
            // pixelScale is 2 to the power depth, e.g. depth 3 gives 8, which equals the longest
            // run one frame byte can encode.
            pixelScale = (depth == 0) ? 1 : (2 << (depth - 1));

            // Without coords, every palette row becomes a column in order.
            if (coords == null) {
                coords = new int[paletteCount];
                for (int j = 0; j < paletteCount; j++) coords[j] = j;
            }

            columns = (byte) coords.length;
            pixels = new short[columns * pixelsPerRow * pixelScale];
            cachedFrames = new short[ ((numFrames+1) * columns)][];
            
            // Each palette row holds pixelsPerRow big-endian 16-bit colors.
            byte[] palette = new byte[(paletteCount * pixelsPerRow) << 1];
            dataInputStream.read(palette);

            if (coords != null) {
                for (int idx = 0; idx < coords.length; idx++) {
                    int paletteIndex = (coords[idx] * pixelsPerRow) << 1;
                    for (int x = 0; x < pixelsPerRow; x++) {
                        // E.g. bytes 0xF0,0x0F give 0xF00F; the color is repeated pixelScale times
                        // so that buildFrame can copy any run with one arraycopy.
                        short color = (short) ((palette[paletteIndex++] & 0xff) << 8 | ((palette[paletteIndex++] & 0xff)));
                        for (int i = 0; i < pixelScale; i++) {
                            pixels[(idx * pixelsPerRow * pixelScale) + x * pixelScale + i] = color;
                        }
                    }
                }
            }

            if (collide) {
                rawPixels = new byte[(paletteCount * pixelsPerRow) << 1];
                System.arraycopy(palette, 0, rawPixels, 0, paletteCount * pixelsPerRow << 1);
            }

            frameIndex = new int[numFrames * columns];
            clearFrameIndex();


            // A total length comes first, then one start per frame; the total is kept as a
            // sentinel, so frame f spans frameOffsets[f] up to frameOffsets[f+1].
            int totalFrameData = dataInputStream.readInt();
            frameOffsets = new int[numFrames + 1];
            for (int i = 0; i < numFrames; i++) {
                frameOffsets[i] = dataInputStream.readInt();
            }
            frameOffsets[numFrames] = totalFrameData;

            frameData = new byte[totalFrameData];
            for (int i = 0; i < totalFrameData; i++) {
                frameData[i] = dataInputStream.readByte();
            }

            // The top depth bits of a frame byte hold the run minus 1 and the low 8-depth bits
            // hold the palette index; depth 0 gives runs of 1 and the whole byte as the index.
            shiftBits = (byte) (8 - depth);
            indexMask = 0xff >>> depth;

            // Each stored short is a group's end counted in entries, and times 3 it becomes an end
            // in fields. E.g. stored 2 then 5 make group 0 fields 0..5 and group 1 fields 6..14.
            short numEntries = dataInputStream.readShort();
            entryStarts = new short[numEntries + 1];
            entryStarts[0] = 0;
            int idx = 0;
            while (idx < numEntries) {
                entryStarts[idx + 1] = (short) (dataInputStream.readShort() * 3);
                idx++;
            }

            if (extended) {
                // Two bytes per field, so length/6 is the entry count.
                entries = new byte[(entryStarts[idx] << 1)];
                for (int i = 0; i < (entries.length / 6); i++) {
                    int fieldIndex = i * 3;

                    readFrameBytes(dataInputStream, entries, fieldIndex);

                    readFrameBytes(dataInputStream, entries, fieldIndex + 1);

                    readFrameBytes(dataInputStream, entries, fieldIndex + 2);

                }
            } else {
                entries = new byte[(entryStarts[idx])];
                for (int i = 0; i < (entries.length / 3); i++) {
                    int fieldIndex = i * 3;

                    readFrameBytes(dataInputStream, entries, fieldIndex);

                    readFrameBytes(dataInputStream, entries, fieldIndex + 1);

                    readFrameBytes(dataInputStream, entries, fieldIndex + 2);

                }
            }

            // Sequences use the same end-position scheme, but their steps stay single bytes even
            // in extended mode.
            sequenceCount = dataInputStream.readShort();
            sequenceStarts = new short[sequenceCount + 1];
            sequenceStarts[0] = 0;
            short s = 0;
            while (s < sequenceCount) {
                sequenceStarts[s + 1] = (short) (dataInputStream.readShort() * 3);
                s++;
            }

            sequenceData = new byte[sequenceStarts[s]];
            dataInputStream.read(sequenceData);
            readSequenceGroups(dataInputStream);

            // Total duration of each sequence, summed from each step's second byte, in units of
            // ten animationTime units because getFrameIndex divides the time by 10.
            sequenceDurations = new int[sequenceStarts.length - 1];
            for (int i = 0; i < sequenceDurations.length; i++) {
                sequenceDurations[i] = 0;
                int length = (sequenceStarts[i + 1] - sequenceStarts[i]) / 3;
                for (int x = 0; x < length; x++) {
                    sequenceDurations[i] += 0xff & (sequenceData[sequenceStarts[i] + (x * 3 + 1)]);
                }
            }

            // Decodes every frame for every column, then drops the encoded data and palette, since
            // in this mode drawEntries reads only cachedFrames.
            if (prebuilt) {
                for (int i = 0; i < columns; i++) {
                    for (int j = 0; j < numFrames; j++) {
                        cachedFrames[(j + numFrames * i)] = buildFrame(j, i);
                    }
                }

                frameData = null;
                frameIndex = null;
                frameOffsets = null;
                pixels = null;
                
            }

            frameIndex = null;
            System.gc();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void clearFrameIndex() {
        for (int i = 0, length = frameIndex.length; i < length; i++) frameIndex[i] = -1;

    }

    /**
     * Picks the palette column; values not below columns are ignored.
     */
    public final void setCurrentFrame(int frame) {
        if (frame >= columns) return;
         currentFrame = (byte) frame;
    }

    public final int getCurrentFrame() {
        return currentFrame;
    }

    /**
     * Stores one logical field at baseIndex, or as two bytes at baseIndex*2 in extended mode;
     * returns the bytes read, or 0 after a printed error.
     */
    private int readFrameBytes(DataInputStream dataInputStream, byte[] buffer, int baseIndex) {
        try {
            if (extended) {
                int byteIndex = baseIndex << 1;
                buffer[byteIndex] = dataInputStream.readByte();
                buffer[byteIndex+1] = dataInputStream.readByte();
                return 2;
            } else {
                buffer[baseIndex] = dataInputStream.readByte();
                return 1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();

        }
        return 0;
    }

    private int getFrameWidth(int frameIndex) {
        return readUnsignedValue(frameSizes, frameIndex << 1);
    }

    private int getFrameHeight(int frameIndex) {
        return readUnsignedValue(frameSizes, (frameIndex << 1) + 1);
    }

    /**
     * Horizontal extent of an entry group, from the smallest x offset to the largest x offset plus
     * frame width; e.g. entries at x -4 width 10 and x 2 width 12 give 14 - (-4) = 18.
     */
    public final int getSequenceWidth(int group) {
        int minCoord = Integer.MAX_VALUE;
        int maxCoord = Integer.MIN_VALUE;
        for (int i = entryStarts[group]; i < entryStarts[group + 1]; i += 3) {
            int coord;
            minCoord = Math.min((coord = readSignedValue(entries, i + 1)), minCoord);
            maxCoord = Math.max(coord + getFrameWidth(readUnsignedValue(entries, i)), maxCoord);
        }
        return (maxCoord - minCoord);
    }

    /**
     * Extended mode keeps the high byte's sign, so 0xFF,0xFE reads -2; otherwise one signed byte
     * is read.
     */
    private int readSignedValue(byte[] buffer, int baseIndex) {
        int result;
        if (extended) {
            int byteIndex = baseIndex << 1;
            result = buffer[byteIndex]<<8|(buffer[byteIndex+1] & 0xff);
        } else {
            result = buffer[baseIndex];
        }
        return result;
    }

    /**
     * Reads the same bytes masked to 0..65535 or 0..255, so 0xFF,0xFE reads 65534.
     */
    private int readUnsignedValue(byte[] buffer, int baseIndex) {
        int result;
        if (extended) {
            int byteIndex = baseIndex << 1;
            result = buffer[byteIndex]<<8|(buffer[byteIndex+1] & 0xff);
            result= 0xffff & result;
        } else {
            result = 0xff & buffer[baseIndex];
        }
        return result;
    }

    public final int getSequenceHeight(int group) {
        int minCoord = Integer.MAX_VALUE;
        int maxCoord = Integer.MIN_VALUE;
        for (int i = entryStarts[group]; i < entryStarts[group + 1]; i += 3) {
            int coord;
            minCoord = Math.min((coord = readSignedValue(entries, i + 2)), minCoord);
            maxCoord = Math.max(coord + getFrameHeight(readUnsignedValue(entries, i)), maxCoord);
        }
        return (maxCoord - minCoord);

    }

    /**
     * Draws each entry of the group at the base position plus its offsets; entryId is not read.
     */
    public final void drawEntries(Graphics graphics, int group, int baseTranslationX, int baseTranslationY, byte entryId) {
        for (int part = entryStarts[group]; part < entryStarts[group + 1]; part += 3) {
            int frame = readUnsignedValue(entries, part);
            int translationX = baseTranslationX + readSignedValue(entries, part + 1);
            int translationY = baseTranslationY + readSignedValue(entries, part + 2);

            int frameWidth = getFrameWidth(frame);
            int frameHeight = getFrameHeight(frame);
            int screenWidth = 176;
            int screenHeight = 208;

            // Culls against a fixed 176x208 area, with one frame size of slack on each side.
            if ((translationX >= (-frameWidth))&& translationX <= frameWidth + screenWidth
                    && (translationY >= (-frameHeight) && (translationY <= (frameHeight + screenHeight)))) {
                // Skips frames of width or height 1, which also covers the null image buildFrame
                // returns for 1x1 frames.
                if ((frameWidth > 1 && frameHeight > 1) ) {
                    short[] image = null;
                    if (prebuilt) {
                        image = cachedFrames[(frame + (currentFrame * frameTotal))];
                    } else {
                        try {
                            if (cacheIndex >= 0) {
                                // shared frame cache, slots are reused round-robin
                                int cacheKey = frame + cacheOffset;
                                // E.g. cacheOffset 20, frameTotal 10, column 1 and frame 3 give
                                // key 33.
                                cacheKey=cacheKey + (currentFrame * frameTotal) ;
                                int slot = cacheIndexMap[cacheIndex][ cacheKey];
                                // On a miss, takes the cursor's slot, evicts its old key by
                                // resetting that key's map entry through cacheSlotKeys, records
                                // and decodes the new frame, then advances the cursor modulo the
                                // 200 slots.
                                if (slot < 0) {
                                    int slotIndex = cacheCursor[cacheIndex];
                                    slot = slotIndex;
                                    if (pixelCache[cacheIndex][slotIndex] != null) {
                                        pixelCache[cacheIndex][slotIndex] = null;
                                        cacheIndexMap[cacheIndex][cacheSlotKeys[cacheIndex][slotIndex]] = -1;
                                    }
                                    cacheIndexMap[cacheIndex][cacheKey] = (short) slotIndex;
                                    cacheSlotKeys[cacheIndex][slotIndex] = (short) cacheKey;
                                    pixelCache[cacheIndex][slotIndex] = buildFrame(frame, currentFrame);
                                    cacheCursor[cacheIndex] = (short) ((slotIndex + 1) % pixelCache[cacheIndex].length);
                                }
                                image = pixelCache[cacheIndex][slot];
                            }
                        } catch (Exception e) {
                            // On failure the message is printed and image stays null.
                            System.out.println("load build image error");
                        }
                    }

                    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                    // Scan length equals the frame width because decoded rows are packed with no
                    // padding.
                    directGraphics.drawPixels(image, true, 0,

                            getFrameWidth(frame), translationX, translationY,
                            getFrameWidth(frame), getFrameHeight(frame), 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
                }
            }
        }
    }

    /**
     * Resolves the step for the time, draws its entry group, and returns the step number, or -1
     * once a non-looping sequence has reached its end.
     */
    private int drawAnimated(Graphics graphics, int sequence, long animationTime, int baseTranslationX, int baseTranslationY, boolean play) {
        int frameIndex = getFrameIndex(sequence, animationTime, play);
        drawEntries(graphics, sequenceData[frameIndex] & 0xff, baseTranslationX, baseTranslationY, (byte) 0);
        return (finished) ? -1 : lastIndex;
    }

    /**
     * Uses time 0, so the first step is drawn; entityId is not read.
     */
    public final int draw(Graphics graphics, int sequenceIndex,int entityId, int baseTranslationX, int baseTranslationY,
            boolean play) {
        return drawAnimated(graphics, sequenceIndex, 0L, baseTranslationX, baseTranslationY, play);
    }

    public final int draw(Graphics graphics, int sequence, long animationTime, int baseTranslationX, int baseTranslationY, boolean play) {
        return drawAnimated(graphics, sequence, animationTime, baseTranslationX, baseTranslationY, play);
    }

    /**
     * Looping wraps time by the sequence's total duration, while non-looping clamps it to that
     * total and sets finished. Records the step number in lastIndex and returns the step's byte
     * position in sequenceData.
     */
    public final int getFrameIndex(int sequence, long animationTime, boolean play) {
        finished = false;
        long elapsed = animationTime / 10;
        if (play) {
            elapsed %= sequenceDurations[sequence];
        } else {
            if (elapsed >= sequenceDurations[sequence]) {
                finished = true;
                elapsed = sequenceDurations[sequence];
            }
        }
        int duration = 0;
        int frame = 0;
        // A step covers times above its start up to its end inclusive. E.g. durations 5,5,5 and
        // elapsed 7: total 5 is below 7, so step 1, then 10 stops the loop; elapsed 10 also gives
        // step 1, and clamped 15 gives step 2, the last step.
        while (duration < elapsed) {
            if ((duration += (sequenceData[sequenceStarts[sequence] + ((frame * 3) + 1)] & 0xff)) < elapsed) frame++;
        }
        lastIndex = frame;
        return sequenceStarts[sequence] + (frame * 3);
    }

    /**
     * Same clamp test as the non-looping branch of getFrameIndex, without changing finished.
     */
    public final boolean isSequenceEnded(int sequence, int elapsedTime) {
        elapsedTime /= 10;
        if (elapsedTime >= sequenceDurations[sequence]) return true;

        return false;
    }

    /**
     * Entry-group number of the given step, or -1 when the step lies past the sequence's end.
     */
    private int getEntryIndex(int sequence, int frame) {
        int i;
        if ((i = sequenceStarts[sequence] + (frame * 3)) >= sequenceStarts[sequence + 1]) return -1;

        return sequenceData[i] & 0xff;
    }

    public final int getWidth(int sequence, int frame) {
        return getSequenceWidth(getEntryIndex(sequence, frame));
    }

    public final int getHeight(int sequence, int frame) {
        return getSequenceHeight(getEntryIndex(sequence, frame));
    }

    /**
     * FrameRect list of the group shown at this time; as a side effect, getFrameIndex updates
     * finished and lastIndex.
     */
    public final Vector getEntries(int sequence, long animationTime, boolean play) {
        return (Vector) sequences.elementAt(sequenceData[getFrameIndex(sequence, animationTime, play)] & 0xff);
    }

    /**
     * Returns the first rectangle whose getId equals id, or null.
     */
    public final FrameRect getFrameRect(int sequence, long animationTime, boolean play, int id) {
        Vector rects = getEntries(sequence, animationTime, play);
        for (int i = 0; i < rects.size(); i++) {
            FrameRect rect = (FrameRect) rects.elementAt(i);
            if (id == rect.getId()) return rect;
        }
        return null;
    }

    /**
     * Bounding width of the group shown at the given time.
     */
    public final int getWidthAt(int sequence, long animationTime, boolean play) {
        return getSequenceWidth(sequenceData[getFrameIndex(sequence, animationTime, play)] & 0xff);
    }

    public final int getHeightAt(int sequence, long animationTime, boolean play) {
        return getSequenceHeight(sequenceData[getFrameIndex(sequence, animationTime, play)] & 0xff);
    }
}
