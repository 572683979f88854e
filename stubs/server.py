#!/usr/bin/env python3
"""Stand-in for the app's backend and its OCR service, which can't be had here; on 127.0.0.1:8765.

Backend: config profiles from config.json beside this file; users, device reports and stats kept in
memory and read back at GET /records; every user is unpaid (isMember "0") unless a test's own call
posts its device_id to /test/member. OCR: the image comes base64 in "image"; text is read by
tesseract, QR codes by zbarimg, translations made by apertium; answers are words_result /
codes_result JSON, or error_msg.
"""
import base64
import json
import os
import subprocess
import sys
import tempfile
import threading
import xml.etree.ElementTree as ElementTree
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "config.json"), encoding="utf-8") as f:
    PROFILES = json.load(f)
LANGUAGES = {"en": "eng", "es": "spa"}
ZBAR = "{http://zbar.sourceforge.net/2008/barcode}"
records = {"users": {}, "devices": [], "stats": []}
members = set()
lock = threading.Lock()


def run(args, data=None):
    done = subprocess.run(args, input=data, capture_output=True)
    if done.returncode != 0:
        raise ValueError(done.stderr.decode(errors="replace").strip() or "nothing recognised")
    return done.stdout.decode()


def ocr(kind, body, path):
    if kind == "qrcode":
        root = ElementTree.fromstring(run(["zbarimg", "-q", "--xml", path]))
        return {"codes_result": [{"text": data.text.split("\n")} for data in root.iter(ZBAR + "data")]}
    lines = [line.strip() for line in run(["tesseract", path, "stdout"]).splitlines() if line.strip()]
    if kind == "translate":
        pair = LANGUAGES.get(body.get("from")), LANGUAGES.get(body.get("to"))
        if None in pair or pair[0] == pair[1]:
            raise ValueError("unsupported language pair")
        lines = run(["apertium", "-u", "%s-%s" % pair], "\n".join(lines).encode()).strip().splitlines()
    answer = {"words_result": [{"words": line} for line in lines]}
    if kind == "idcard":
        answer["side"] = body.get("side")
    return answer


def backend(path, body):
    if path == "config":
        profile = PROFILES.get(body.get("app_id"), {}).get(body.get("profile_key"))
        if profile is None:
            return {"succ": False, "msg": "no such profile"}
        return {"succ": True, "data": {"profileValue": json.dumps(profile)}}
    if path == "user/create":
        user = dict(body, isMember="1" if body.get("device_id") in members else "0")
        records["users"][body.get("device_id")] = user
        return {"succ": True, "data": user}
    if path == "device/report":
        records["devices"].append(body)
    elif path == "stat":
        records["stats"].append(body)
    elif path == "test/member":
        members.add(body.get("device_id"))
    else:
        return None
    return {"succ": True, "data": None}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, format, *args):
        pass

    def send(self, status, body, content_type="application/json; charset=utf-8"):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path == "/records":
            with lock:
                return self.send(200, records)
        if self.path.startswith("/pay/"):
            page = "<html><body><h1>%s</h1></body></html>" % self.path[5:]
            return self.send(200, page.encode(), "text/html; charset=utf-8")
        self.send(404, {"error_msg": "not found"})

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        path = self.path.strip("/")
        if path.startswith("ocr/"):
            with tempfile.NamedTemporaryFile() as image:
                image.write(base64.b64decode(body.get("image", "")))
                image.flush()
                try:
                    return self.send(200, ocr(path[4:], body, image.name))
                except (ValueError, ElementTree.ParseError) as e:
                    return self.send(200, {"error_code": 1, "error_msg": str(e)})
        with lock:
            answer = backend(path, body)
        self.send(404 if answer is None else 200, answer or {"error_msg": "not found"})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
