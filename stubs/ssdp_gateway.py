#!/usr/bin/env python3
# Stand-in for the SSDP gateway that 001_sdk SysClient posts to (REST model on the sys, soa, app and cls gateways).
"""Start: python3 stubs/ssdp_gateway.py  (127.0.0.1, port from SSDP_GATEWAY_PORT, default 8801).

POST /{sys,soa,app,cls}/rs/?ssdp=<base64 of the attributes>  body {"REQUEST":{"API_ATTRS":{..,"Sign"},"REQUEST_DATA":..}}
  - App_Sub_ID, App_Token, Api_ID, Api_Version, Partner_ID and Sys_ID are required (from ssdp or API_ATTRS);
  - a REQUEST_DATA string is 3DES-CBC decrypted with SSDP_MSG_SECRET (what DES_FIRST / SIGN_FIRST send);
  - Sign_Method MD5: Sign must be MD5(secret + sorted k=v&.. of the attributes and REQUEST_DATA + secret),
    secret SSDP_SIGN_SECRET; RSA signs are taken unchecked (the stand-in holds no public keys);
  - answers {"RESPONSE":{RETURN_CODE, RETURN_DESC, RETURN_STAMP, RETURN_DATA}}: S0A00000 and the request's data
    (encrypted again when it came encrypted), or the data's own "RETURN_CODE"/"RETURN_DESC" when it holds one.
GET /_calls lists received calls, DELETE /_calls clears them.
"""
import base64
import hashlib
import json
import os
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

PORT = int(os.environ.get("SSDP_GATEWAY_PORT", "8801"))
SIGN_SECRET = os.environ.get("SSDP_SIGN_SECRET", "ssdp-sign-secret")
MSG_SECRET = os.environ.get("SSDP_MSG_SECRET", "ssdp-msg-secret-0123456789")
PATHS = ("/sys/rs", "/soa/rs", "/app/rs", "/cls/rs")
REQUIRED = ("App_Sub_ID", "App_Token", "Api_ID", "Api_Version", "Partner_ID", "Sys_ID")
SUCCESS = "S0A00000"

calls = []
calls_lock = threading.Lock()

# ---- DES (FIPS 46-3), used as DESede/CBC/PKCS5Padding with IV "12345678" like the SDK's DesAbstract ----
IP = [58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
      62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
      57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
      61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7]
FP = [IP.index(i) + 1 for i in range(1, 65)]
E = [(4 * i + j - 1) % 32 + 1 for i in range(8) for j in range(6)]
P = [16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
     2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25]
PC1 = [57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
       10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
       63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
       14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4]
PC2 = [14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4,
       26, 8, 16, 7, 27, 20, 13, 2, 41, 52, 31, 37, 47, 55, 30, 40,
       51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32]
SHIFTS = [1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1]
SBOX = [
    [14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7, 0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
     4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0, 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13],
    [15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10, 3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
     0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15, 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9],
    [10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8, 13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
     13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7, 1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12],
    [7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15, 13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
     10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4, 3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14],
    [2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9, 14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
     4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14, 11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3],
    [12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11, 10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
     9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6, 4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13],
    [4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1, 13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
     1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2, 6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12],
    [13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7, 1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
     7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8, 2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11]]


def perm(v, table, n):
    r = 0
    for p in table:
        r = (r << 1) | ((v >> (n - p)) & 1)
    return r


def subkeys(key8):
    k = perm(int.from_bytes(key8, "big"), PC1, 64)
    c, d, keys = k >> 28, k & 0xFFFFFFF, []
    for s in SHIFTS:
        c = ((c << s) | (c >> (28 - s))) & 0xFFFFFFF
        d = ((d << s) | (d >> (28 - s))) & 0xFFFFFFF
        keys.append(perm((c << 28) | d, PC2, 56))
    return keys


def des_block(v, keys):
    v = perm(v, IP, 64)
    left, right = v >> 32, v & 0xFFFFFFFF
    for k in keys:
        x, s = perm(right, E, 32) ^ k, 0
        for i in range(8):
            six = (x >> (42 - 6 * i)) & 0x3F
            s = (s << 4) | SBOX[i][(six & 0x20) | ((six & 1) << 4) | ((six >> 1) & 0xF)]
        left, right = right, left ^ perm(s, P, 32)
    return perm((right << 32) | left, FP, 64)


def des3_cbc(data, secret, encrypt):
    key = secret.encode("utf-8")[:24]
    if len(key) < 24:
        raise ValueError("3DES key shorter than 24 bytes")
    k1, k2, k3 = (subkeys(key[i:i + 8]) for i in (0, 8, 16))
    chain = [k1, k2[::-1], k3] if encrypt else [k3[::-1], k2, k1[::-1]]
    if encrypt:
        n = 8 - len(data) % 8
        data += bytes([n]) * n
    elif not data or len(data) % 8:
        raise ValueError("cipher text is not whole blocks")
    iv, out = int.from_bytes(b"12345678", "big"), bytearray()
    for i in range(0, len(data), 8):
        b = int.from_bytes(data[i:i + 8], "big")
        if encrypt:
            b ^= iv
            for k in chain:
                b = des_block(b, k)
            iv = b
        else:
            p = b
            for k in chain:
                p = des_block(p, k)
            p, iv = p ^ iv, b
            b = p
        out += b.to_bytes(8, "big")
    if not encrypt:
        n = out[-1]
        if not 1 <= n <= 8 or out[-n:] != bytes([n]) * n:
            raise ValueError("bad padding")
        del out[-n:]
    return bytes(out)


def encrypt(text):
    return base64.b64encode(des3_cbc(text.encode("utf-8"), MSG_SECRET, True)).decode()


def decrypt(text):
    return des3_cbc(base64.b64decode(text, validate=True), MSG_SECRET, False).decode("utf-8")


# ---- request reading ----
DECODER = json.JSONDecoder()


def members(text, i):
    """Raw text span of each member of the JSON object that starts at text[i]."""
    spans, i = {}, i + 1
    while True:
        while text[i] in " \t\r\n,":
            i += 1
        if text[i] == "}":
            return spans
        key, i = json.decoder.scanstring(text, i + 1)
        while text[i] in " \t\r\n:":
            i += 1
        _, end = DECODER.raw_decode(text, i)
        spans[key], i = (i, end), end


def ssdp_attrs(query):
    for part in query.split("&"):
        if part.startswith("ssdp="):
            value = unquote(part[5:]).replace(" ", "+")
            raw = base64.b64decode(value + "=" * (-len(value) % 4))
            return dict(kv.partition("=")[::2] for kv in raw.decode("utf-8").split("&") if kv)
    return {}


def md5_sign(attrs, data):
    params = dict((k, str(v)) for k, v in attrs.items() if k != "Sign" and v is not None)
    params["REQUEST_DATA"] = data
    text = "&".join(k + "=" + params[k] for k in sorted(params))
    return hashlib.md5((SIGN_SECRET + text + SIGN_SECRET).encode("utf-8")).hexdigest().upper()


def handle(url_attrs, body):
    """Returns (RESPONSE dict, record of what was understood)."""
    seen = {}
    try:
        start = len(body) - len(body.lstrip())
        req = members(body, start)["REQUEST"]
        req_spans = members(body, req[0])
        attrs_span = req_spans.get("API_ATTRS")
        api_attrs = json.loads(body[attrs_span[0]:attrs_span[1]]) if attrs_span else {}
        data_span = req_spans.get("REQUEST_DATA")
        raw = body[data_span[0]:data_span[1]] if data_span else None
    except (ValueError, KeyError, IndexError, TypeError):
        return fail("E0A00005", "body is not a REQUEST JSON object"), seen
    attrs = {**url_attrs, **api_attrs}
    seen["attrs"] = attrs
    missing = [k for k in REQUIRED if not attrs.get(k)]
    if missing:
        return fail("E0A00001", "missing required attribute " + ",".join(missing)), seen
    value = json.loads(raw) if raw is not None else None
    sent = value if isinstance(value, str) else raw
    plain, encrypted = sent, False
    if isinstance(value, str) and MSG_SECRET:
        try:
            plain, encrypted = decrypt(value), True
        except (ValueError, UnicodeDecodeError):
            return fail("E0A00004", "REQUEST_DATA cannot be decrypted with the message secret"), seen
    seen["data"] = plain
    if attrs.get("Sign_Method") == "MD5":
        sign = attrs.get("Sign")
        if sign not in (md5_sign(attrs, sent or ""), md5_sign(attrs, plain or "")):
            return fail("E0A00003", "sign mismatch"), seen
    try:
        data = json.loads(plain) if plain is not None else None
    except ValueError:
        data = plain
    code, desc = SUCCESS, "success"
    if isinstance(data, dict) and data.get("RETURN_CODE"):
        code, desc = str(data["RETURN_CODE"]), str(data.get("RETURN_DESC", "code asked for by the request"))
    response = fail(code, desc)
    if plain is not None:
        response["RETURN_DATA"] = encrypt(plain) if encrypted else data
    return response, seen


def fail(code, desc):
    return {"RETURN_CODE": code, "RETURN_DESC": desc, "RETURN_STAMP": time.strftime("%Y-%m-%d %H:%M:%S")}


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, obj):
        raw = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def do_GET(self):
        if self.path == "/_calls":
            with calls_lock:
                return self.reply(200, list(calls))
        self.reply(404, {"error": "not found"})

    def do_DELETE(self):
        if self.path == "/_calls":
            with calls_lock:
                calls.clear()
            return self.reply(200, [])
        self.reply(404, {"error": "not found"})

    def do_POST(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        record = {"path": url.path, "body": body}
        if url.path.rstrip("/") not in PATHS:
            with calls_lock:
                calls.append(record)
            return self.reply(404, {"error": "not found"})
        try:
            url_attrs = ssdp_attrs(url.query)
        except ValueError:
            url_attrs = {}
        response, seen = handle(url_attrs, body)
        record.update(seen, response=response)
        with calls_lock:
            calls.append(record)
        self.reply(200, {"RESPONSE": response})

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
