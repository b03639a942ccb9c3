#!/usr/bin/env python3
"""Stand-ins for the servers that the app talks to and that can't be had here.

- An Xtream Codes panel (player_api.php) on plain HTTP, at the port of the config's "server".
- On HTTPS port 443, told apart by Host: the app's remote config (app-config.example), Trakt's
  trending lists (api.trakt.tv) and TMDB's trending and regional popular lists (api.themoviedb.org).

Every answer is computed from the catalogue file, read again at each request so that a test can
replace it; the config is served as the config file stands. The names reach this machine through
the JVM's hosts file (stubs/hosts), not through the app's code. Ends when its standard input closes.

Usage: standins.py CATALOGUE CONFIG CERT KEY
"""
import base64
import json
import os
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

CATALOGUE, CONFIG, CERT, KEY = sys.argv[1:5]
# Catalogue fields that the panel's lists leave out.
HIDDEN = ("epg", "info", "episodes", "regions")
CATEGORIES = {"get_live_categories": "live_categories", "get_vod_categories": "vod_categories",
              "get_series_categories": "series_categories"}
STREAMS = {"get_live_streams": "live", "get_vod_streams": "vod", "get_series": "series"}


def find(items, key, value):
    return next((i for i in items if str(i[key]) == value), None)


def panel(cat, q, host):
    user = find(cat["accounts"], "username", q.get("username", ""))
    if user is None:
        return 401, {"error": "unknown user"}
    action = q.get("action")
    if user["password"] != q.get("password"):
        return (200, {"user_info": {"auth": 0}}) if action is None else (401, {"error": "wrong password"})
    now = int(time.time())
    expired = user["exp_date"] < now
    if action is None:
        return 200, {"user_info": {"username": user["username"], "auth": 1, "status": "Expired" if expired else "Active",
                                   "exp_date": str(user["exp_date"]), "is_trial": user["is_trial"],
                                   "max_connections": str(user["max_connections"]), "active_cons": "0"},
                     "server_info": {"url": host.split(":")[0], "timestamp_now": now}}
    if expired:
        return 403, {"error": "expired"}
    if action in CATEGORIES:
        return 200, cat[CATEGORIES[action]]
    if action in STREAMS:
        return 200, [{k: v for k, v in i.items() if k not in HIDDEN} for i in cat[STREAMS[action]]
                     if "category_id" not in q or i["category_id"] == q["category_id"]]
    if action == "get_vod_info":
        v = find(cat["vod"], "stream_id", q.get("vod_id", ""))
        return (404, {}) if v is None else (200, {"info": v.get("info", {}), "movie_data": {"stream_id": v["stream_id"]}})
    if action == "get_series_info":
        s = find(cat["series"], "series_id", q.get("series_id", ""))
        return (404, {}) if s is None else (200, {"info": s.get("info", {}), "episodes": s.get("episodes", {})})
    if action == "get_short_epg":
        live = find(cat["live"], "stream_id", q.get("stream_id", ""))
        if live is None:
            return 404, {}
        start = now - now % 1800
        titles = live.get("epg", [])[:int(q.get("limit", "4"))]
        return 200, {"epg_listings": [{"title": base64.b64encode(t.encode()).decode(),
                                       "start_timestamp": str(start + n * 1800), "stop_timestamp": str(start + n * 1800 + 1800)}
                                      for n, t in enumerate(titles)]}
    return 404, {}


def titles(cat, kind, region=None):
    """The catalogue's titles of a kind ("tv" or "movie") with a TMDB id, one per id, in catalogue order."""
    seen, out = set(), []
    for i in cat["series" if kind == "tv" else "vod"]:
        if i.get("tmdb") and str(i["tmdb"]) not in seen and (region is None or region in i.get("regions", [region])):
            seen.add(str(i["tmdb"]))
            out.append(i)
    return out


def https(cat, host, path, q, headers):
    host = host.split(":")[0]
    parts = path.strip("/").split("/")
    if host == "app-config.example" and path == "/app/config.json":
        with open(CONFIG, "rb") as f:
            return 200, f.read()
    if host == "api.trakt.tv" and parts[-1] == "trending" and parts[0] in ("shows", "movies"):
        if headers.get("trakt-api-key") != cat["keys"]["trakt"] or headers.get("trakt-api-version") != "2":
            return 403, {"error": "invalid api key"}
        kind = "show" if parts[0] == "shows" else "movie"
        return 200, [{"watchers": 100 - n, kind: {"title": i["name"], "ids": {"tmdb": int(i["tmdb"])}}}
                     for n, i in enumerate(titles(cat, "tv" if kind == "show" else "movie"))]
    if host == "api.themoviedb.org" and parts[0] == "3" and len(parts) >= 3:
        if q.get("api_key") != cat["keys"]["tmdb"]:
            return 401, {"status_message": "Invalid API key"}
        if parts[1] == "trending" and parts[-1] == "week":
            items = titles(cat, parts[2])
        elif parts[2] == "popular":
            items = titles(cat, parts[1], q.get("region", ""))
        else:
            return 404, {}
        return 200, {"page": 1, "results": [{"id": int(i["tmdb"]), "name": i["name"]} for i in items]}
    return 404, {}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        with open(CATALOGUE) as f:
            cat = json.load(f)
        host = self.headers.get("Host", "")
        if self.server.secure:
            code, body = https(cat, host, url.path, q, self.headers)
        elif url.path == "/player_api.php":
            code, body = panel(cat, q, host)
        else:
            code, body = 404, {}
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


def serve(port, secure):
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.secure = secure
    if secure:
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(CERT, KEY)
        server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()


with open(CONFIG) as f:
    serve(urlparse(json.load(f)["server"]).port, False)
serve(443, True)
print("stand-ins ready", flush=True)
sys.stdin.read()
os._exit(0)
