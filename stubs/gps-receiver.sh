#!/usr/bin/env bash
# Stand-in for a serial NMEA GPS receiver, which is a device and is not rebuilt here. It makes a
# pseudo-terminal with socat, linked at the given path, and writes the lines of an NMEA file to
# it once a second, as a receiver sends a burst of sentences each second, until it is stopped.
# Usage: stubs/gps-receiver.sh [LINK (default COM6)] [NMEA FILE (default stubs/sample.nmea)]
link=${1:-COM6}
file=$(realpath "${2:-$(dirname "$0")/sample.nmea}")
# exec keeps this script's process id for socat, so the feed loop ends once socat ($$) is gone,
# even when the file is empty, as /dev/null is for a port with no receiver on it.
exec socat -u SYSTEM:"while cat '$file' 2>/dev/null && kill -0 $$ 2>/dev/null; do sleep 1; done" PTY,link="$link",raw,echo=0
