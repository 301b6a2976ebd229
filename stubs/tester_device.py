#!/usr/bin/env python3
# Stand-in for the shutter tester box, a device that is not here. It plays the box on a
# pseudo-terminal: python3 stubs/tester_device.py PATH, then point the program at PATH
# with -Djavax.comm.ports=PATH. Each line on standard input, "T1 T2 T3 T4 [ERROR]", the
# times in ms at which the first sensor opens, the first closes, the second opens and the
# second closes, is sent as one message of the box. What the program writes is discarded.
import os
import pty
import select
import sys
import tty

COUNTS_PER_MS = 3.6864e6 / 13 / 1000  # the box's clock, 283.5692 counts per millisecond


def message(line):
    fields = line.split()
    times = [float(t) for t in fields[:4]]
    error = int(fields[4]) if len(fields) > 4 else 0
    body = bytearray([0, 0, error & 0xFF])
    for t in times:
        body += round(t * COUNTS_PER_MS).to_bytes(4, "big")
    body.append(0x55)
    check = 0xAA
    for b in body:
        check ^= b
    return bytes([0xAA]) + bytes(body) + bytes([check])


def main():
    path = sys.argv[1]
    master, slave = pty.openpty()
    tty.setraw(slave)
    if os.path.lexists(path):
        os.remove(path)
    os.symlink(os.ttyname(slave), path)
    print("tester box on " + path + " -> " + os.ttyname(slave), flush=True)
    try:
        while True:
            ready, _, _ = select.select([master, sys.stdin], [], [])
            if master in ready:
                os.read(master, 1024)
            if sys.stdin in ready:
                line = sys.stdin.readline()
                if not line:
                    break
                if line.strip():
                    os.write(master, message(line))
                    print("sent " + line.strip(), flush=True)
    finally:
        os.remove(path)


if __name__ == "__main__":
    main()
