# Stand-in for the app's knowledge-base server, used for tests and local runs.
# Usage: python3 server.py PORT   (PORT 0 picks a free port; the port is
# printed as the first line of stdout). Serves pages.json and files/ from
# the folder this script lives in.
import json
import mimetypes
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FILES_DIR = os.path.join(HERE, "files")
INDEX_FIELDS = ("id", "title", "category", "language", "last_modified")
LINK_FIELDS = ("link_video", "link_pdf", "link_audio")
mimetypes.add_type("audio/wav", ".wav")
mimetypes.add_type("application/pdf", ".pdf")


def load_pages():
    with open(os.path.join(HERE, "pages.json"), encoding="utf-8") as f:
        return json.load(f)


def summary(page):
    return {key: page[key] for key in INDEX_FIELDS}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, format, *args):
        pass

    def send_bytes(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, data, status=200):
        body = json.dumps(data, ensure_ascii=False).encode("utf-8")
        self.send_bytes(status, body, "application/json")

    def not_found(self):
        self.send_json({"error": "not found"}, 404)

    def absolute(self, link):
        # Links to our own files are stored relative ("files/x.pdf").
        if not link or "://" in link:
            return link
        host = self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port
        return "http://%s/%s" % (host, link.lstrip("/"))

    def do_GET(self):
        path = urlsplit(self.path).path
        if path.endswith("/resources/resource/index"):
            return self.send_json([summary(p) for p in load_pages()])
        head, sep, tail = path.rpartition("/resources/resource/index/")
        if sep:
            return self.send_page(tail)
        head, sep, name = path.rpartition("/files/")
        if sep:
            return self.send_file(name)
        self.not_found()

    def send_page(self, raw_id):
        if not raw_id.isdigit():
            return self.not_found()
        for page in load_pages():
            if page["id"] == int(raw_id):
                result = summary(page)
                result["content"] = page["content"]
                for key in LINK_FIELDS:
                    result[key] = self.absolute(page.get(key, ""))
                return self.send_json(result)
        self.not_found()

    def send_file(self, name):
        full = os.path.realpath(os.path.join(FILES_DIR, name))
        inside = full.startswith(os.path.realpath(FILES_DIR) + os.sep)
        if not name or not inside or not os.path.isfile(full):
            return self.not_found()
        with open(full, "rb") as f:
            body = f.read()
        kind = mimetypes.guess_type(full)[0] or "application/octet-stream"
        self.send_bytes(200, body, kind)

    def do_POST(self):
        path = urlsplit(self.path).path
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace")
        if not path.endswith("/search/search/findContent"):
            return self.not_found()
        query = parse_qs(body).get("query", [""])[0].lower()
        hits = []
        if query.strip():
            for page in load_pages():
                if query in page["title"].lower() or query in page["content"].lower():
                    hits.append(summary(page))
        self.send_json(hits)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
