#!/usr/bin/env python3
# Stand-in for the invoice platform's open API: client/normal login issuing HS256 JWTs, and token-checked business paths.
"""Start: python3 stubs/openapi_platform.py  (127.0.0.1, port from OPENAPI_PLATFORM_PORT, default 8802).

POST <any path containing /login>  body {"clientId","secret"} -> result: token (x-app-token)
                                   body {"username","password"} -> result: {"xforce-saas-token": token}
POST <any other path>  needs a valid token in the x-app-token or xforce-saas-token header;
                       a path with a segment containing "auth" is an auth check and needs taxPeriod;
                       answers {"code":"1","message":"ok","result":<body>}
GET /_calls lists received calls, DELETE /_calls clears them.
"""
import base64
import hashlib
import hmac
import json
import os
import secrets
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

PORT = int(os.environ.get("OPENAPI_PLATFORM_PORT", "8802"))
CLIENT_ID = os.environ.get("OPENAPI_CLIENT_ID", "crc-client")
CLIENT_SECRET = os.environ.get("OPENAPI_CLIENT_SECRET", "crc-secret")
USERNAME = os.environ.get("OPENAPI_USERNAME", "crc-user")
PASSWORD = os.environ.get("OPENAPI_PASSWORD", "crc-pass")
TOKEN_TTL = 7200
JWT_KEY = secrets.token_bytes(32)

CLIENT_HEADER = "x-app-token"
NORMAL_HEADER = "xforce-saas-token"

calls = []
calls_lock = threading.Lock()


def b64url(raw):
    return base64.urlsafe_b64encode(raw).rstrip(b"=").decode()


def b64url_decode(text):
    return base64.urlsafe_b64decode(text + "=" * (-len(text) % 4))


def issue_token(subject, token_type):
    header = b64url(json.dumps({"alg": "HS256", "typ": "JWT"}, separators=(",", ":")).encode())
    now = int(time.time())
    claims = {"sub": subject, "tokenType": token_type, "iat": now, "exp": now + TOKEN_TTL,
              "jti": secrets.token_hex(8)}
    payload = b64url(json.dumps(claims, separators=(",", ":")).encode())
    signing_input = header + "." + payload
    signature = hmac.new(JWT_KEY, signing_input.encode(), hashlib.sha256).digest()
    return signing_input + "." + b64url(signature)


def check_token(token, token_type):
    """Returns None when the token is valid for this header, else the reason."""
    parts = token.split(".")
    if len(parts) != 3:
        return "malformed token"
    expected = hmac.new(JWT_KEY, (parts[0] + "." + parts[1]).encode(), hashlib.sha256).digest()
    try:
        if not hmac.compare_digest(expected, b64url_decode(parts[2])):
            return "bad token signature"
        claims = json.loads(b64url_decode(parts[1]))
    except ValueError:
        return "malformed token"
    if claims.get("tokenType") != token_type:
        return "token not issued for " + token_type
    if int(claims.get("exp", 0)) <= time.time():
        return "token has expired"
    return None


def envelope(code, message, result=None):
    return {"code": code, "message": message, "result": result}


def login(body):
    if "clientId" in body:
        if body.get("clientId") == CLIENT_ID and body.get("secret") == CLIENT_SECRET:
            return 200, envelope("1", "ok", issue_token(CLIENT_ID, CLIENT_HEADER))
        return 401, envelope("401", "invalid clientId or secret")
    if "username" in body:
        if body.get("username") == USERNAME and body.get("password") == PASSWORD:
            return 200, envelope("1", "ok", {NORMAL_HEADER: issue_token(USERNAME, NORMAL_HEADER)})
        return 401, envelope("401", "invalid username or password")
    return 400, envelope("400", "clientId/secret or username/password required")


def is_auth_check(path):
    return any("auth" in seg.lower() for seg in path.split("/"))


def business(path, headers, body):
    for name in (CLIENT_HEADER, NORMAL_HEADER):
        token = headers.get(name)
        if token:
            reason = check_token(token, name)
            if reason:
                return 401, envelope("401", "[" + name + "]" + reason)
            break
    else:
        return 401, envelope("401", "missing " + CLIENT_HEADER + " or " + NORMAL_HEADER + " header")
    if is_auth_check(path):
        if not isinstance(body, dict) or not str(body.get("taxPeriod") or "").strip():
            return 200, envelope("-1", "taxPeriod is required for an auth check")
    return 200, envelope("1", "ok", body)


class Handler(BaseHTTPRequestHandler):

    def reply(self, status, obj):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        try:
            self.wfile.write(data)
        except (BrokenPipeError, ConnectionResetError):
            pass  # the caller went away

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        try:
            return raw, (json.loads(raw) if raw else None)
        except ValueError:
            return raw, None

    def record(self, url, raw, body):
        entry = {"time": time.strftime("%Y-%m-%d %H:%M:%S"), "method": self.command, "path": url.path,
                 "query": parse_qs(url.query), "headers": dict(self.headers.items()),
                 "body": body if body is not None else raw}
        with calls_lock:
            calls.append(entry)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == "/_calls":
            with calls_lock:
                return self.reply(200, list(calls))
        self.record(url, "", None)
        self.reply(404, envelope("404", "Not Found: " + url.path))

    def do_DELETE(self):
        url = urlsplit(self.path)
        if url.path == "/_calls":
            with calls_lock:
                calls.clear()
            return self.reply(200, [])
        self.reply(404, envelope("404", "Not Found: " + url.path))

    def do_POST(self):
        url = urlsplit(self.path)
        raw, body = self.read_body()
        self.record(url, raw, body)
        if raw and body is None:
            return self.reply(400, envelope("400", "body is not JSON"))
        headers = {k.lower(): v for k, v in self.headers.items()}
        if "/login" in url.path:
            status, obj = login(body if isinstance(body, dict) else {})
        else:
            status, obj = business(url.path, headers, body)
        self.reply(status, obj)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print("openapi platform stand-in on 127.0.0.1:%d" % PORT, flush=True)
    server.serve_forever()
