#!/usr/bin/env python3
"""Makes the data the 003 build reads (jar root: PNGs, font*.bin, lang.ini, LG_*, res/*.res)
from the plain sources beside this script: charset.txt, texts.txt, images.txt.
Run from anywhere: python3 003_dordavex/res-src/make_resources.py
Output: 003_dordavex/src/main/resources/. Standard library only."""
import os
import struct
import zlib

SRC = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(SRC, "..", "src", "main", "resources")

LANGS = ["EN", "FR", "DE", "ES", "IT"]          # lang.ini; texts 0..4 name them
TEXT_COUNT = 214
DOLLAR_TEXTS = {112, 141, 142, 143, 160, 194, 211, 212, 213}
# file, glyph scale, fill colour, extra pixels per glyph box (= -spacing the game loads it with)
FONTS = [("font.bin", 2, 0xFFFFFF, 1), ("font2.bin", 1, 0xFFF0C0, 3),
         ("font3.bin", 2, 0xFFD040, 1), ("font4.bin", 2, 0x909090, 1)]
OUTLINE = 0x102040
# digit tile sheets of data15.res: id, tile charset (as GameCanvasScreen passes it), cols, rows, scale
DIGIT_SHEETS = [(39, "0123456 789=<>$\u20ac", 8, 2, 2), (40, "0123", 4, 1, 3),
                (41, "0123456789%", 11, 1, 2), (42, "0123456789%+-", 13, 1, 1)]
SOFTKEY_COLOURS = [0x40C040, 0xE0A040, 0xD04040, 0x4080E0, 0xE0E040]
# sound ids 1..6 (file 0): MIDI note numbers of each short tune
SOUNDS = {1: [60, 64, 67, 72, 67, 64], 2: [72, 76], 3: [67], 4: [60, 64, 67, 72], 5: [72, 67, 64, 60], 6: [64, 64]}


def png(width, height, pixels, alpha):
    """pixels: rows of (r, g, b[, a]) tuples."""
    raw = b"".join(b"\0" + bytes(c for px in row for c in px) for row in pixels)
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    head = struct.pack(">IIBBBBB", width, height, 8, 6 if alpha else 2, 0, 0, 0)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", head) + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b"")


def rgb(colour):
    return (colour >> 16 & 255, colour >> 8 & 255, colour & 255)


def plain_png(width, height, colour):
    return png(width, height, [[rgb(colour)] * width for _ in range(height)], False)


def read_glyphs():
    chars, bitmaps = [], []
    for line in open(os.path.join(SRC, "charset.txt"), encoding="utf-8"):
        if line.startswith("#") or not line.strip():
            continue
        name, *rows = line.split()
        chars.append({"SPACE": " ", "NEWLINE": "\n"}.get(name, name))
        bitmaps.append([int(r, 16) for r in rows])
    return "".join(chars), bitmaps


def glyph_canvas(bits, scale, fill, width=None):
    """A glyph drawn at scale with a 1 px outline, centred in a cell of the given width or, without
    one, trimmed of blank columns (a blank glyph is 3 columns wide). Returns (width, height,
    {(x, y): colour})."""
    cols = [c for c in range(5) if any(r >> (4 - c) & 1 for r in bits)]
    left, used = (cols[0], cols[-1] - cols[0] + 1) if cols else (0, 3)
    w = used * scale + 2 if width is None else width
    h = 7 * scale + 2
    dx = (w - used * scale) // 2
    on = {(dx + (c - left) * scale + i, 1 + y * scale + j)
          for y, r in enumerate(bits) for c in range(5) if r >> (4 - c) & 1
          for i in range(scale) for j in range(scale)}
    ring = {(x + a, y + b) for x, y in on for a in (-1, 0, 1) for b in (-1, 0, 1)} - on
    return w, h, {**{p: OUTLINE for p in ring}, **{p: fill for p in on}}


def sheet(width, height, painted):
    clear = (0, 0, 0, 0)
    rows = [[clear] * width for _ in range(height)]
    for (x, y), colour in painted.items():
        if 0 <= x < width and 0 <= y < height:
            rows[y][x] = rgb(colour) + (255,)
    return png(width, height, rows, True)


def font_bin(charset, bitmaps, scale, fill, pad):
    boxes, painted, x = [], {}, 0
    for ch, bits in zip(charset, bitmaps):
        w, h, dots = glyph_canvas(bits, scale, fill)
        if ch == "\n":
            w, dots = 1, {}
        painted.update({(x + px, py): c for (px, py), c in dots.items()})
        boxes.append((x, 0, w + pad, h))
        x += w + pad
    image = sheet(x, 7 * scale + 2, painted)
    assert len(image) <= 32767 and len(charset) >= 64
    text = charset.encode("utf-8")                           # = Java's modified UTF-8 here (no NUL)
    data = struct.pack(">H", len(text)) + text + struct.pack(">hh", 7 * scale + 3, len(boxes))
    data += b"".join(struct.pack(">hhhh", *box) for box in boxes)
    return data + struct.pack(">h", len(image)) + image


def digit_sheet(charset, bitmaps, chars, cols, rows, scale):
    tile_w, tile_h = 5 * scale + 4, 7 * scale + 2
    painted = {}
    for i, ch in enumerate(chars):
        if ch != " ":
            _, _, dots = glyph_canvas(bitmaps[charset.index(ch)], scale, 0xFFFFFF, tile_w)
            painted.update({(i % cols * tile_w + px, i // cols * tile_h + py): c for (px, py), c in dots.items()})
    return sheet(cols * tile_w, rows * tile_h, painted)


def midi(notes):
    track = bytes([0x00, 0xC0, 0x00])                        # program: piano
    for note in notes:
        track += bytes([0x00, 0x90, note, 0x60, 0x30, 0x80, note, 0x40])
    track += bytes([0x00, 0xFF, 0x2F, 0x00])
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track


def res_file(entries):
    """entries: {id: bytes}. int payload size, 31 skipped bytes, int first id, one absolute
    offset per id from the first to the last, then per id an int length and the bytes."""
    first, last = min(entries), max(entries)
    offset = 35 + 4 + 4 * (last - first + 1)
    table, body = b"", b""
    for i in range(first, last + 1):
        table += struct.pack(">i", offset + len(body))
        blob = entries.get(i, b"")
        body += struct.pack(">i", len(blob)) + blob
    payload = struct.pack(">i", first) + table + body
    return struct.pack(">i", len(payload)) + bytes(31) + payload


def read_texts(charset):
    texts = {}
    for line in open(os.path.join(SRC, "texts.txt"), encoding="utf-8"):
        line = line.rstrip("\r\n")
        if line.startswith("#") or not line:
            continue
        key, text = line.split("\t", 1)
        texts[int(key)] = text.replace("\\n", "\n")
    assert sorted(texts) == list(range(TEXT_COUNT)), "texts.txt must hold ids 0..%d" % (TEXT_COUNT - 1)
    for key, text in texts.items():
        assert text.count("$") == (1 if key in DOLLAR_TEXTS else 0), "text %d: wrong count of $" % key
        bad = [ch for ch in text if ch not in charset]
        assert not bad, "text %d: characters not in charset.txt: %r" % (key, bad)
    return texts


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def main():
    charset, bitmaps = read_glyphs()
    for name, scale, fill, pad in FONTS:
        write(name, font_bin(charset, bitmaps, scale, fill, pad))

    texts = read_texts(charset)
    lang = b"".join(struct.pack(">H", len(texts[i])) + bytes(charset.index(ch) for ch in texts[i])
                    for i in range(TEXT_COUNT))
    for code in LANGS:
        write("LG_" + code, struct.pack(">H", TEXT_COUNT) + lang)
    write("lang.ini", "".join(code + "\r\n" for code in LANGS).encode("ascii"))

    files = {0: {i: midi(notes) for i, notes in SOUNDS.items()}}
    files[15] = {i: digit_sheet(charset, bitmaps, chars, cols, rows, scale)
                 for i, chars, cols, rows, scale in DIGIT_SHEETS}
    for line in open(os.path.join(SRC, "images.txt"), encoding="utf-8"):
        if line.startswith("#") or not line.strip():
            continue
        name, width, height, grid, colour = line.split()[:5]
        width, height = int(width), int(height)
        cols, rows = (int(n) for n in grid.split("x"))
        assert width % cols == 0 and height % rows == 0, name + ": size is no multiple of the grid"
        if name == "softkey.png":
            icon = width // 5
            row = [rgb(SOFTKEY_COLOURS[x // icon]) for x in range(width)]
            data = png(width, height, [row] * height, False)
        else:
            data = plain_png(width, height, int(colour, 16))
        if "/" in name:
            number, image_id = (int(n) for n in name.split("/"))
            files.setdefault(number, {})[image_id] = data
        else:
            write(name, data)
    for number, entries in files.items():
        write("res/data%s.res" % (number or ""), res_file(entries))


if __name__ == "__main__":
    main()
