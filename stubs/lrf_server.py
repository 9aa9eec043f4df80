#!/usr/bin/env python3
# Stand-in for the web host's lrf.php (the remote folder listing that General.OriginalSyncFolders asks for).
# Serves http://localhost:PORT/lrf.php?p=/home/USER/PATH with one line per file under PATH:
#   name<TAB>dd:MM:yyyy H:m:s   (Melbourne time), the name being the file's path as the FTP server shows it.
# Usage: lrf_server.py FTP_HOME [PORT]   (FTP_HOME is the folder that the FTP user sees as /)
import os, sys, urllib.parse, datetime, zoneinfo
from http.server import HTTPServer, BaseHTTPRequestHandler

home = os.path.abspath(sys.argv[1])
melbourne = zoneinfo.ZoneInfo("Australia/Melbourne")

class Listing(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urllib.parse.urlparse(self.path)
        p = urllib.parse.parse_qs(url.query).get("p", [""])[0]
        parts = p.split("/", 3)  # "", "home", USER, PATH
        if url.path != "/lrf.php" or len(parts) < 4 or parts[1] != "home":
            self.send_error(404)
            return
        remote = "/" + parts[3]
        folder = os.path.join(home, parts[3])
        lines = []
        for root, dirs, files in os.walk(folder):
            dirs[:] = [d for d in dirs if not d.startswith(".")]
            for f in files:
                if f.startswith("."):
                    continue
                full = os.path.join(root, f)
                name = remote.rstrip("/") + "/" + os.path.relpath(full, folder)
                t = datetime.datetime.fromtimestamp(int(os.path.getmtime(full)), melbourne)
                lines.append("%s\t%02d:%02d:%d %d:%d:%d" % (name, t.day, t.month, t.year, t.hour, t.minute, t.second))
        body = "".join(l + "\n" for l in lines).encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

HTTPServer(("localhost", int(sys.argv[2]) if len(sys.argv) > 2 else 80), Listing).serve_forever()
