#!/usr/bin/env python3
# Stand-in for the Apollo meta and config service as apollo-client 2.1 calls it (service list, configs, long poll).
"""Start: python3 stubs/apollo_config.py  (127.0.0.1, port from APOLLO_PORT, default 8803).

GET  /services/config?appId=..                  -> [{"appName","instanceId","homepageUrl"}] (this stub)
GET  /configs/{appId}/{cluster}/{namespace}     -> {"appId","cluster","namespaceName","configurations","releaseKey"}
                                                   304 when ?releaseKey= is the current one
GET  /notifications/v2?appId=..&notifications=[{"namespaceName","notificationId"}]
                                                -> 200 [{"namespaceName","notificationId","messages"}] for changed
                                                   namespaces, else held up to APOLLO_LONG_POLL_SECONDS (30) then 304
POST /_set?appId=..&namespace=application  body {"key": "value", "gone": null}  -> new release
GET /_calls lists received calls, DELETE /_calls clears them. Namespaces start empty.
"""
import json
import os
import secrets
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, unquote

PORT = int(os.environ.get("APOLLO_PORT", "8803"))
HOLD_SECONDS = float(os.environ.get("APOLLO_LONG_POLL_SECONDS", "30"))
RUN_TAG = time.strftime("%Y%m%d%H%M%S") + "-" + secrets.token_hex(4)

calls = []
lock = threading.Condition()
# (appId, namespace) -> {"configurations": {...}, "notificationId": n, "releaseKey": "..."}
namespaces = {}


def plain_namespace(name):
    return name[:-len(".properties")] if name.endswith(".properties") else name


def release(app_id, namespace, changes):
    """Applies changes (None removes a key) as a new release; the caller holds the lock."""
    state = namespaces.get((app_id, namespace))
    if state is None:
        state = namespaces[(app_id, namespace)] = {"configurations": {}, "notificationId": 0}
    for key, value in changes.items():
        if value is None:
            state["configurations"].pop(key, None)
        else:
            state["configurations"][key] = value if isinstance(value, str) else json.dumps(value)
    state["notificationId"] += 1
    state["releaseKey"] = "%s-%d" % (RUN_TAG, state["notificationId"])
    lock.notify_all()
    return state


def namespace_state(app_id, namespace):
    state = namespaces.get((app_id, namespace))
    return state if state is not None else release(app_id, namespace, {})


def changed(app_id, cluster, wanted):
    result = []
    for item in wanted:
        name = item.get("namespaceName") or ""
        state = namespace_state(app_id, plain_namespace(name))
        if state["notificationId"] != item.get("notificationId"):
            key = "+".join((app_id, cluster, plain_namespace(name)))
            result.append({"namespaceName": name, "notificationId": state["notificationId"],
                           "messages": {"details": {key: state["notificationId"]}}})
    return result


class Handler(BaseHTTPRequestHandler):

    def reply(self, status, obj=None):
        data = b"" if obj is None else json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        if obj is not None:
            self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        try:
            self.wfile.write(data)
        except (BrokenPipeError, ConnectionResetError):
            pass  # the caller went away, e.g. a long poll given up

    def record(self, url, body=None):
        entry = {"time": time.strftime("%Y-%m-%d %H:%M:%S"), "method": self.command, "path": url.path,
                 "query": {k: v[-1] for k, v in parse_qs(url.query).items()}, "body": body}
        with lock:
            calls.append(entry)

    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        parts = [unquote(p) for p in url.path.strip("/").split("/")]
        if url.path == "/_calls":
            with lock:
                return self.reply(200, list(calls))
        self.record(url)
        if parts[:2] == ["services", "config"]:
            host = self.headers.get("Host") or "127.0.0.1:%d" % PORT
            home = "http://%s/" % host
            return self.reply(200, [{"appName": "APOLLO-CONFIGSERVICE", "instanceId": home, "homepageUrl": home}])
        if len(parts) == 4 and parts[0] == "configs":
            app_id, cluster, namespace = parts[1], parts[2], plain_namespace(parts[3])
            with lock:
                state = namespace_state(app_id, namespace)
                release_key, configurations = state["releaseKey"], dict(state["configurations"])
            if query.get("releaseKey") == release_key:
                return self.reply(304)
            return self.reply(200, {"appId": app_id, "cluster": cluster, "namespaceName": parts[3],
                                    "configurations": configurations, "releaseKey": release_key})
        if parts[:2] == ["notifications", "v2"]:
            try:
                wanted = json.loads(query.get("notifications") or "[]")
            except ValueError:
                return self.reply(400, {"message": "notifications is not JSON"})
            app_id, cluster = query.get("appId", ""), query.get("cluster", "default")
            deadline = time.time() + HOLD_SECONDS
            with lock:
                result = changed(app_id, cluster, wanted)
                while not result and time.time() < deadline:
                    lock.wait(deadline - time.time())
                    result = changed(app_id, cluster, wanted)
            return self.reply(200, result) if result else self.reply(304)
        self.reply(404, {"message": "Not Found: " + url.path})

    def do_POST(self):
        url = urlsplit(self.path)
        query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        try:
            body = json.loads(raw) if raw else {}
        except ValueError:
            body = None
        self.record(url, body if body is not None else raw)
        if url.path != "/_set":
            return self.reply(404, {"message": "Not Found: " + url.path})
        if not isinstance(body, dict) or not query.get("appId"):
            return self.reply(400, {"message": "appId query and a JSON object body are required"})
        namespace = query.get("namespace", "application")
        with lock:
            state = release(query["appId"], plain_namespace(namespace), body)
            answer = {"appId": query["appId"], "namespaceName": namespace,
                      "configurations": dict(state["configurations"]),
                      "releaseKey": state["releaseKey"], "notificationId": state["notificationId"]}
        self.reply(200, answer)

    def do_DELETE(self):
        if urlsplit(self.path).path == "/_calls":
            with lock:
                calls.clear()
            return self.reply(200, [])
        self.reply(404, {"message": "Not Found"})


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print("apollo config stand-in on 127.0.0.1:%d" % PORT, flush=True)
    server.serve_forever()
