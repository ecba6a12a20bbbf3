#!/usr/bin/env python3
"""Stand-in for the update server at app_address, which is not part of this project.

It serves a folder of release files, each named by its version number:
  POST (JSON) SERVICE GetClientUpdateVersionService: the newest release, unless the client has it
  POST (JSON) SERVICE InsertVersionTrackRecordService: prints the report and appends it to --log
  GET /app/<version>: the release file
With --ftp the releases are offered over FTP instead, by pyftpdlib (Debian's python3-pyftpdlib).
Usage: python3 stubs/update_server.py RELEASES_DIR [--port 8090] [--ftp] [--ftp-port 2121] [--log reports.log]
"""
import argparse
import hashlib
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def version_key(name):
    return [(0, int(p), '') if p.isdigit() else (1, 0, p) for p in name.split('.')]


def releases(folder):
    return sorted((f for f in os.listdir(folder) if os.path.isfile(os.path.join(folder, f))), key=version_key)


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body, kind='application/json; charset=UTF-8'):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        name = self.path[len('/app/'):]
        if not self.path.startswith('/app/') or name not in releases(args.folder):
            return self.answer(404, b'not found', 'text/plain')
        with open(os.path.join(args.folder, name), 'rb') as f:
            self.answer(200, f.read(), 'application/octet-stream')

    def do_POST(self):
        try:
            req = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))))
        except ValueError:
            return self.answer(400, b'{"SUCCESS": false, "MESSAGE": "bad JSON"}')
        service = req.get('SERVICE')
        if service == 'GetClientUpdateVersionService':
            ret = self.newest(req.get('VERSION_NUMBER'))
        elif service == 'InsertVersionTrackRecordService':
            line = json.dumps(req, ensure_ascii=False)
            print('report:', line, flush=True)
            with open(args.log, 'a', encoding='utf-8') as f:
                f.write(line + '\n')
            ret = {'SUCCESS': True}
        else:
            ret = {'SUCCESS': False, 'MESSAGE': 'unknown SERVICE %r' % service}
        self.answer(200, json.dumps(ret, ensure_ascii=False).encode('utf-8'))

    def newest(self, client_version):
        names = releases(args.folder)
        if not names or names[-1] == client_version:
            return {'SUCCESS': False, 'MESSAGE': 'no newer version'}
        name = names[-1]
        with open(os.path.join(args.folder, name), 'rb') as f:
            md5 = hashlib.md5(f.read()).hexdigest()
        if args.ftp:
            path = 'ftp://localhost:%d/%s' % (args.ftp_port, name)
        else:
            path = 'http://localhost:%d/app/%s' % (args.port, name)
        return {'SUCCESS': True, 'ID': str(len(names)), 'VERSION_NUMBER': name, 'MD5_VALUE': md5,
                'UPLOAD_PATH': path, 'FTPINFO': 'localhost,%d,agent,agent,/' % args.ftp_port}


def serve_ftp():
    from pyftpdlib.authorizers import DummyAuthorizer
    from pyftpdlib.handlers import FTPHandler
    from pyftpdlib.servers import FTPServer
    FTPHandler.authorizer = DummyAuthorizer()
    FTPHandler.authorizer.add_user('agent', 'agent', args.folder, perm='elr')
    server = FTPServer(('127.0.0.1', args.ftp_port), FTPHandler)
    threading.Thread(target=server.serve_forever, daemon=True).start()


if __name__ == '__main__':
    parser = argparse.ArgumentParser()
    parser.add_argument('folder')
    parser.add_argument('--port', type=int, default=8090)
    parser.add_argument('--ftp', action='store_true')
    parser.add_argument('--ftp-port', type=int, default=2121)
    parser.add_argument('--log', default='reports.log')
    args = parser.parse_args()
    if args.ftp:
        serve_ftp()
    print('update server on http://localhost:%d/ serving %s' % (args.port, args.folder), flush=True)
    ThreadingHTTPServer(('127.0.0.1', args.port), Handler).serve_forever()
