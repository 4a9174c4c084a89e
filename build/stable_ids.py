#!/usr/bin/env python3
"""Keeps the resource ids of the committed R.java.

map R.java EMITTED OUT: writes an aapt2 --stable-ids file that gives each resource named in R.java
    (matched by its R field name) the id R.java holds, under the real name aapt2 emitted.
check R.java R.txt: fails when a resource that R.java names has another id in the link's R.txt.
"""
import re, sys

def r_java(path):
    ids, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+) = (-?\d+);', line)
        if m and kind != 'styleable':
            ids[(kind, m.group(1))] = int(m.group(2))
    return ids

def field(name):
    return re.sub(r'[.\-:]', '_', name)

def main(mode, rjava, other, out=None):
    ids = r_java(rjava)
    if mode == 'map':
        lines = []
        for line in open(other, encoding='utf-8'):
            m = re.match(r'([\w.]+):(\w+)/(\S+) = 0x[0-9a-fA-F]+', line.strip())
            if m and (m.group(2), field(m.group(3))) in ids:
                lines.append('%s:%s/%s = 0x%08x' % (m.group(1), m.group(2), m.group(3),
                                                    ids[(m.group(2), field(m.group(3)))]))
        open(out, 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
        return 0
    got = {}
    for line in open(other, encoding='utf-8'):
        m = re.match(r'int (\w+) (\w+) 0x([0-9a-fA-F]+)$', line.strip())
        if m:
            got[(m.group(1), m.group(2))] = int(m.group(3), 16)
    bad = [(k, v, got[k]) for k, v in sorted(ids.items()) if k in got and got[k] != v]
    for (kind, name), want, have in bad:
        print('resource id check: R.%s.%s is 0x%08x, R.java has 0x%08x' % (kind, name, have, want))
    print('resource id check: %d of %d R.java ids present, %d differ' % (
        sum(1 for k in ids if k in got), len(ids), len(bad)))
    return 1 if bad else 0

if __name__ == '__main__':
    sys.exit(main(*sys.argv[1:]))
