#!/usr/bin/env python3
"""Writes the plain placeholder PNGs that BaroView loads from assets/ (one solid shape each).
Usage: python3 tools/placeholder_assets.py src/main/assets"""
import os, struct, sys, zlib

def png(path, w, h, inside, rgba):
    rows = b''.join(b'\0' + b''.join(bytes(rgba) if inside(x + .5, y + .5) else b'\0\0\0\0'
                                     for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))

def disc(cx, cy, r):
    return lambda x, y: (x - cx) ** 2 + (y - cy) ** 2 <= r * r

def ring(cx, cy, r1, r2):
    return lambda x, y: r1 * r1 <= (x - cx) ** 2 + (y - cy) ** 2 <= r2 * r2

def box(x0, y0, x1, y1):
    return lambda x, y: x0 <= x < x1 and y0 <= y < y1

WHITE, BLACK = (240, 240, 240, 255), (20, 20, 20, 255)
S = 128  # full-dial overlays are square and scaled to the dial size by BaroView
out = sys.argv[1] if len(sys.argv) > 1 else 'src/main/assets'
os.makedirs(out, exist_ok=True)
a = {}
for name, c in (('black', (34, 34, 34, 255)), ('white', (235, 235, 230, 255)), ('blue', (26, 58, 107, 255))):
    a['disk_bg_' + name] = (S, S, disc(64, 64, 63), c)
for name, c in (('blue', (30, 110, 230)), ('green', (0, 166, 81)), ('orange', (255, 140, 0)), ('purple', (130, 60, 180)),
                ('red', (210, 30, 30)), ('white', (250, 250, 250)), ('yellow', (240, 210, 0))):
    a['color_' + name] = (S, S, ring(64, 64, 56, 63), c + (255,))
for unit in ('mb', 'inhg', 'kpa', 'atm', 'torr', 'psi', 'hpa', 'mmhg'):
    for tone, c in (('w', WHITE), ('b', BLACK)):
        a[f'{unit}_{tone}'] = (S, S, box(52, 78, 76, 86), c)          # unit label below the centre
        a[f'{unit}_{tone}_u'] = (S, S, box(50, 88, 78, 90), c)        # underlined label: coarse scale
for scale in ('feet_120_180', 'feet_180_480', 'feet_3480', 'feet_480',
              'meter_40_60', 'meter_60_160', 'meter_1160', 'meter_160'):
    for tone, c in (('w', WHITE), ('b', BLACK)):
        a[f'{scale}_{tone}'] = (S, S, ring(64, 105, 16, 18), c)     # sub-dial scale, 0.319 * size below centre
for style, c in (('dark', (40, 40, 40, 255)), ('white', WHITE), ('red', (220, 20, 20, 255)), ('white_na', (150, 150, 150, 255))):
    a['needle_temp_' + style] = (12, 120, box(4, 6, 8, 60), c)      # pivot at the image centre, pointing up
    a['needle_humi_' + style] = (8, 80, box(3, 4, 5, 40), c)
a['needle_marker'] = (12, 120, box(3, 2, 9, 14), (255, 160, 0, 255))
a['reflection_black'] = (S, S, disc(64, 64, 60), (255, 255, 255, 24))
a['reflection_white'] = (S, S, disc(64, 64, 60), (0, 0, 0, 16))
for icon, c in (('sunny', (250, 200, 0)), ('sunny_night', (210, 210, 170)), ('cloudy', (170, 170, 170)),
                ('cloudy_night', (120, 120, 140)), ('overcast', (110, 110, 110)), ('rainny', (60, 120, 220)),
                ('rainny_sun', (90, 160, 230)), ('thunder', (240, 220, 40))):
    a['wi_' + icon] = (32, 32, disc(16, 16, 14), c + (255,))
for name, (w, h, shape, c) in sorted(a.items()):
    png(os.path.join(out, name + '.png'), w, h, shape, c)
print(len(a), 'assets in', out)
