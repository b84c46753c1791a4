# Makes the 99 level files (stage/<chapter>/levelNN.json) and their placeholder sheets (levels/levNN.bin +
# res/levNN.png, via SheetMaker). Run from the repository root: python3 tools/levels.py
# Tracks are smooth waypoint lists turned into cubic Bezier groups (3k+1 control points); y is written
# flipped (480 - y) as JsonLevel reads it without LevelData.useRawY. Stages 8 and 14 (LevelData.drawLevels) are
# draw levels (no track). Later levels get shorter tracks, two rails, tunnels (z = 1) and moving frogs.
import json, math, os, subprocess, sys, tempfile
A = 'src/main/assets/jungle/temple/'
DRAW = (8, 14)
BG = ['#244a24', '#4a3a22', '#22404a', '#3c2650', '#502626', '#333333']

def bezier(w):  # Catmull-Rom through the waypoints, as cubic Bezier control points
    p = [w[0]] + w + [w[-1]]
    c = [w[0]]
    for i in range(1, len(p) - 2):
        a, b, d, e = p[i - 1], p[i], p[i + 1], p[i + 2]
        c += [(b[0] + (d[0] - a[0]) / 6, b[1] + (d[1] - a[1]) / 6), (d[0] - (e[0] - b[0]) / 6, d[1] - (e[1] - b[1]) / 6), d]
    return [(round(x), round(y)) for x, y in c]

def sample(c, step):  # points about step apart along the curve, with the group each lies in
    out, acc, last = [], step, c[0]
    for g in range(0, len(c) - 3, 3):
        for k in range(201):
            t = k / 200
            pt = tuple(sum(c[g + i][j] * (3 if 0 < i < 3 else 1) * (1 - t) ** (3 - i) * t ** i for i in range(4)) for j in (0, 1))
            acc += math.dist(pt, last)
            last = pt
            if acc >= step:
                acc = 0
                out.append((pt, g // 3))
    return out

def spiral(cx, cy, rx, ry, k, turns, a0, d):
    n = int(turns * 6) + 1
    return [(cx + rx * s * math.cos(a), cy + ry * s * math.sin(a)) for j in range(n)
            for t in [j / (n - 1)] for s in [1 - (1 - k) * t] for a in [a0 + d * 2 * math.pi * turns * t]]

def serp(rows, y0, dy, xl, xr):
    w = []
    for r in range(rows):
        y, xs = y0 + r * dy, [xl, (xl + xr) / 2, xr]
        w += [(x, y) for x in (xs if r % 2 == 0 else xs[::-1])]
        if r < rows - 1:
            w.append(((xr + 50) if r % 2 == 0 else (xl - 50), y + dy / 2))
    return w

def level(c, s):
    d = (c * 18 + s) / 98
    v, frog, rails, tunnel = s % 6, {'x': 400, 'y': 240}, [], c >= 1 and s in (3, 9, 15)
    if v in (0, 3):
        t = 2.0 - 0.7 * d
        rails.append(spiral(400, 245, 370, 175, 0.42, t, math.pi if v == 0 else 0, 1 if (s + c) % 2 else -1))
    elif v == 1:
        a = 25 + 20 * d
        top = [(40 + i * 90, 100 + (a if i % 2 else -a) * 0.8) for i in range(9)]
        bot = [(760 - i * 90, 370 + (a if i % 2 else -a) * 0.8) for i in range(7 - int(3 * d))]
        rails.append(top + [(770, 240)] + bot)
        if s >= 6: frog = {'x': 300, 'y': 240, 'x2': 500}
    elif v == 2:
        rails.append(serp(3, 80, 80, 60, 740)[:-1 if d > 0.5 else None])
        frog = {'x': 400, 'y': 380}
        if s >= 6: frog = {'x': 250, 'y': 380, 'x2': 550, 'y2': 380}
    elif v == 4 and s >= 10:
        r1 = serp(2, 80, 70, 60, 720)
        rails += [r1, [(x, 480 - y) for x, y in r1]]
        if c >= 2: frog = {'x': 400, 'y': 215, 'y2': 265}
    elif v == 4:
        rails.append(spiral(400, 240, 360, 170, 0.45, 1.6 - 0.4 * d, -math.pi / 2, 1))
    else:
        q = spiral(390, 245, 365, 175, 0.5, 1.5 - 0.3 * d, math.pi * 0.75, 1)
        rails.append([(400 + (x - 400) * 1.15, 245 + (y - 245) * 1.1) if j < 4 else (x, y) for j, (x, y) in enumerate(q)])
    return frog, [bezier(w) for w in rails], tunnel

def clamp(p):
    return (min(770, max(30, p[0])), min(420, max(60, p[1])))

def main():
    tmp = tempfile.mkdtemp()
    os.makedirs(A + 'levels', exist_ok=True)
    sm = os.path.join(tmp, 'sm')
    subprocess.check_call(['javac', '-d', sm, 'tools/SheetMaker.java'])
    for lid in range(99):
        c, s = divmod(lid, 18)
        frog, rails, tunnel = level(c, s)
        rails = [[clamp(p) for p in r] for r in rails]
        lv = {'frog': {k: 480 - v if k[0] == 'y' else v for k, v in frog.items()}}
        for i, r in enumerate(rails):
            tg = len(r) // 6 * 3 if tunnel else None
            lv['rail%d' % (i + 1)] = [dict({'x': x, 'y': 480 - y}, **({'z': 1} if tunnel and j in (tg, tg + 3) else {})) for j, (x, y) in enumerate(r)]
        os.makedirs(A + 'stage/%d' % c, exist_ok=True)
        with open(A + 'stage/%d/level%02d.json' % (c, s), 'w') as f:
            f.write(json.dumps([lv], separators=(',', ':')) + '\n')
        draw = s in DRAW
        dots, cover = [], []
        for r in ([] if draw else rails):
            pts = sample(r, 12)
            dots += [p for p, g in pts]
            if tunnel:
                cover += [p for p, g in pts if g == len(r) // 6]
        fx = [(frog['x'], frog['y']), (frog.get('x2') or frog['x'], frog.get('y2', frog['y']))]
        near = min([math.dist(p, f) for p in dots for f in fx] + [999])
        print('lev%02d rails %d length %s frog clearance %d' % (lid, len(rails), [len(sample(r, 1)) for r in rails], near))
        spots = []
        for y in range(90, 420, 30):
            for x in range(50, 760, 30):
                if (y < 410 or x > 340) and all(math.dist((x, y), p) > 45 for p in dots + spots) and \
                        all(math.dist((x, y), f) > 80 for f in fx) and len(spots) < 40:
                    spots.append((x, y))
        pick = [spots[0]] if spots else [(60, 400)]
        while len(pick) < min(4, len(spots)):
            pick.append(max(spots, key=lambda q: min(math.dist(q, p) for p in pick)))
        spec = ['png ../res/lev%02d.png' % lid, 'img start 44 24 #ffffff rect IN', 'img end 40 40 #ffeb3b oval OUT',
                'img bg 800 480 ' + BG[c], 'img dot 34 34 #141414 oval', 'img stone 50 50 #7a6a5a oval', 'img leaf 28 16 #0f2a0f oval',
                'frame bg 400 240 ' + ' '.join('dot %d %d' % p for p in dots),
                'region ' + ' '.join('%d %d 40 40' % (x - 20, y - 20) for x, y in pick),
                'frame leaf 14 472 leaf 786 472', 'frame ' + ' '.join('stone %d %d' % p for p in cover)]
        f = os.path.join(tmp, 'lev%02d.txt' % lid)
        open(f, 'w').write('\n'.join(spec) + '\n')
        subprocess.check_call(['java', '-cp', sm, 'SheetMaker', f, os.path.abspath(A + 'levels')])

if __name__ == '__main__':
    main()
