#!/usr/bin/env python3
"""Writes the placeholder resources into src/main/resources: flat-colour box sprites (.aej, in the
format Animation reads), striped maps (map0N.png) and the stage scripts (lvN.dat, as LevelData
reads them). No drawn art: every sequence is one frame of one or more boxes. Run once from the
repository root; its output is committed."""
import os
import struct
import zlib

OUT = "src/main/resources"


def box(x, y, w, h, colour):
    return (x, y, w, h, colour)


def seq(parts, duration=10, rects=()):
    """A sequence of one frame: a group of parts, its duration in 10 ms ticks and the marked
    rectangles (id, x, y, w, h) of the group. Sequences add up into longer ones."""
    return [(parts, duration, rects)]


def aej(name, sequences):
    frames, colours, groups = [], [], []
    for parts, _, _ in sum(sequences, []):
        group = []
        for x, y, w, h, colour in parts:
            if colour not in colours:
                colours.append(colour)
            if (w, h, colour) not in frames:
                frames.append((w, h, colour))
            group.append((frames.index((w, h, colour)), x, y))
        groups.append(group)
    out = struct.pack(">bh", 0, len(frames))
    for w, h, _ in frames:
        out += struct.pack(">BB", w, h)
    depth = 4  # runs of up to 16 pixels, up to 16 colours
    out += struct.pack(">bbb", 1, len(colours), depth)
    for colour in colours:
        out += struct.pack(">H", colour)
    data, offsets = b"", []
    for w, h, colour in frames:
        offsets.append(len(data))
        left = w * h
        while left:
            run = min(left, 1 << depth)
            data += bytes([(run - 1) << (8 - depth) | colours.index(colour)])
            left -= run
    out += struct.pack(">i", len(data)) + b"".join(struct.pack(">i", o) for o in offsets) + data
    out += struct.pack(">h", len(groups))
    total = 0
    for group in groups:
        total += len(group)
        out += struct.pack(">h", total)
    for group in groups:
        for part in group:
            out += struct.pack(">Bbb", *part)
    out += struct.pack(">h", len(sequences))
    total = 0
    for sequence in sequences:
        total += len(sequence)
        out += struct.pack(">h", total)
    for i, (_, duration, _) in enumerate(sum(sequences, [])):
        out += struct.pack(">BBB", i, duration, 0)
    out += struct.pack(">h", len(groups))
    for _, _, rects in sum(sequences, []):
        out += struct.pack(">b", len(rects))
        for rect in rects:
            out += struct.pack(">bhhhh", *rect)
        out += struct.pack(">b", 0)
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(out)


def png(name, width, height, pixel):
    rows = b"".join(b"\0" + b"".join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))

    with open(os.path.join(OUT, name), "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def stage(index, speed, waves):
    """waves: (delay in ms, [(type, x, y), ...]); the boss comes last."""
    out = struct.pack(">hb", speed, len(waves))
    for delay, enemies in waves:
        out += struct.pack(">hb", delay, len(enemies))
        for enemy in enemies:
            out += struct.pack(">bhh", *enemy)
    with open(os.path.join(OUT, "lv%d.dat" % index), "wb") as f:
        f.write(out)


def actor(width, height, colour, attack_colour):
    """Sequence 0 stands or walks, 1 strikes (300 ms, once)."""
    return [seq([box(-width // 2, -height, width, height, colour)]),
            seq([box(-width // 2, -height, width, height, attack_colour)], 30)]


def main():
    os.makedirs(OUT, exist_ok=True)
    small = seq([box(0, 0, 2, 2, 0xF888)])
    digit = seq([box(0, 0, 6, 8, 0xFFFF)])
    ui = [small] * 34
    ui[0] = seq([box(0, 0, 2, 42, 0xF000)])  # its height less 6 is the top bar's
    ui[3] = seq([box(0, 0, 4, 12, 0xFCA6)], rects=[(3, 4, 2, 4, 8)])  # boss bar left cap
    ui[4] = seq([box(0, 0, 4, 12, 0xFCA6)], rects=[(3, 0, 2, 4, 8)])  # boss bar right cap
    ui[5] = seq([box(0, 0, 8, 2, 0xFCA6), box(0, 10, 8, 2, 0xFCA6)])  # boss bar frame tile
    ui[6] = seq([box(0, 0, 10, 10, 0xFF44)])  # potion icon
    ui[7] = seq([box(0, 0, 10, 10, 0xFFD0)])  # gold icon
    for d in range(10):
        ui[8 + d] = digit  # level digits
        ui[18 + d] = digit  # count digits
    ui[28] = seq([box(0, 4, 14, 14, 0xF4CF)])  # level icon
    ui[29] = seq([box(0, 4, 14, 14, 0xFF44)])  # level icon while hurt
    ui[31] = seq([box(-4, 0, 4, 36, 0xF642)])  # right edge
    ui[32] = seq([box(0, 0, 8, 36, 0xF333)], rects=[(0, 4, 8, 8, 8), (1, 4, 22, 8, 6)])  # HP and MP gauge
    ui[33] = seq([box(0, 0, 6, 36, 0xF642)])  # gauge cap
    aej("PlayerUI.aej", ui)
    hits = [seq([box(0, 0, 2, 2, 0xF888)])] * 11
    hits[0] = seq([box(-60, 0, 60, 24, 0xCF80)], rects=[(4, -40, 4, 12, 16), (5, -24, 4, 12, 16)])
    for d in range(10):
        hits[1 + d] = seq([box(-4, -6, 8, 12, 0xFFFF)], 20)
    aej("Hits.aej", hits)
    aej("kuang1.aej", [seq([box(0, 0, 120, 40, 0xFFEC)], rects=[(0, 8, 4, 160, 30)]), small,
                       seq([box(0, 0, 56, 40, 0xFFEC)], rects=[(0, 40, 26, 8, 8)]),
                       seq([box(0, 0, 60, 16, 0xFDB8)], rects=[(0, 0, 0, 60, 16)]),
                       seq([box(0, 0, 8, 8, 0xF642)], 25) + seq([], 25)])  # the blinking arrow
    aej("kuang.aej", [seq([box(-6, -6, 12, 4, 0xFFF0)])])
    aej("heroBody.aej", [seq([box(-10, -36, 20, 36, colour)], duration) for colour, duration in
                         [(0xF36F, 10), (0xF36F, 10), (0xF8AF, 30), (0xFA4F, 40), (0xFF44, 10), (0xF666, 10)]])
    aej("heroWeapon0.aej", [seq([box(8, -24, 18, 4, 0xFEEE)], 30), seq([box(-26, -24, 18, 4, 0xFEEE)], 30)])
    aej("hero1.aej", [seq([box(-10, -2, 20, 4, 0x8000)])])
    colours = [0xF4A4, 0xF2A6, 0xF6A2, 0xF484, 0xF848, 0xFA44, 0xF44A, 0xF8A4, 0xF4A8, 0xF884, 0xF488, 0xF6B6]
    for i, name in enumerate(["01", "02", "03", "04", "04_1", "05", "06", "07", "08", "09", "10", "12"]):
        aej("enemy%s.aej" % name, actor(20, 32, colours[i], 0xFFFF))
    for i in range(1, 8):
        aej("boss%d.aej" % i, actor(40, 56, 0xF800 + i * 0x11, 0xFFFF))
    aej("Stone.aej", actor(16, 16, 0xF777, 0xFAAA))
    aej("bullet.aej", [seq([box(-3, -20, 6, 4, 0xFFA0)])])
    for name in ["mofa", "xue", "lei"]:
        aej(name + ".aej", [seq([box(-40, -48, 80, 48, 0x8A8F)], 50)])
    for name in ["enemy_font", "boss_fire", "boom00", "boom01", "boom02", "enemy05_fire", "fire01", "fire02",
                 "fire03", "dandan", "boss5_1", "boss7_fire", "hun", "TS", "blood", "Levelup_line", "TanHao",
                 "BONUS", "dun"]:
        aej(name + ".aej", [seq([box(-4, -8, 8, 8, 0xFF80)])])
    grounds = [(70, 140, 70), (150, 120, 80), (90, 90, 130)]
    for i, (r, g, b) in enumerate(grounds):
        png("map0%d.png" % i, 176, 172, lambda x, y: (r, g, b) if x // 16 % 2 else (r - 30, g - 30, b - 30))
    for i, (a, b, c, boss) in enumerate([(0, 1, 0, 12), (2, 3, 4, 13), (5, 6, 5, 14), (7, 8, 19, 15), (9, 10, 9, 16),
                                         (11, 20, 22, 17), (29, 30, 11, 18)]):
        stage(i, 256, [(800, [(a, 170, 150)]), (1500, [(b, 170, 120), (c, 170, 180)]), (1500, [(boss, 150, 150)])])


if __name__ == "__main__":
    main()
