#!/usr/bin/env python3
"""Replacement for the LMS server that the app talks to (the real one can't be had here).

It serves the addresses of the app's UrlAPIs over HTTP on this machine only, computing every answer
from the request and from its data file (data.json beside it); what the app sends (tokens, passwords,
messages, profile changes) is kept in memory while it runs. Answers are JSON envelopes
{"status": ..., "message": ..., "data": ...}: a refusal is status false with a message, an empty page
is an empty data list, a window with nothing asked for (to <= from) is an empty body, a bad or
missing token is HTTP 401. The forgot-password code is written to the log.

    python3 stubs/lms-server/server.py [--port 8765] [--log lms-server.log]
"""
import argparse
import datetime
import hashlib
import json
import logging
import os
import secrets
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))


class Refusal(Exception):
    """The request is refused with a message (HTTP 200, status false), or with an HTTP error code."""

    def __init__(self, message, code=200):
        super().__init__(message)
        self.code = code


class Lms:
    def __init__(self, data):
        self.data = data
        self.lock = threading.Lock()
        self.users = {u["id"]: u for u in data["users"]}
        self.tokens = {}          # auth token -> user id
        self.firebase = {}        # user id -> firebase token
        self.codes = {}           # e-mail -> reset code
        self.resets = {}          # reset token -> e-mail
        self.routes = {
            "api/login": self.login, "api/firebaseToken": self.firebase_token, "api/logout": self.logout,
            "api/forgotPassword": self.forgot_password, "api/checkCode": self.check_code, "api/resetPassword": self.reset_password,
            "api/changePassword": self.change_password, "api/profile": self.profile, "api/updateProfile": self.update_profile,
            "api/lessons": self.lessons_of("lesson"), "api/homework": self.lessons_of("homework"), "api/quizzes": self.lessons_of("quiz"),
            "api/categories": self.categories, "api/books": self.books, "api/notifications": self.notifications,
            "api/chatUsers": self.chat_users, "api/chatHistory": self.chat_history, "api/sendMessage": self.send_message,
            "api/unreadCount": self.unread_count, "api/schedule": self.schedule, "api/children": self.children,
            "api/virtualClasses": self.virtual_classes, "api/contactUs": self.contact,
        }

    # ---- helpers
    @staticmethod
    def text(value, lang):
        return value.get(lang) or value.get("en", "") if isinstance(value, dict) else value

    @staticmethod
    def picture(base, path):
        """The address of a picture; an item without one has an empty path."""
        return base + path if path else ""

    def public_user(self, user, base):
        return {"userid": str(user["id"]), "fullname": user["fullname"], "utype": user["utype"], "email": user["email"],
                "avatar": self.picture(base, user["avatar"]), "phone": user["phone"], "telecodePhone": user["telecodePhone"],
                "countryCode": user["countryCode"], "specialty": {"id": user["specialty"]}}

    def student(self, user, q):
        """The student whose items are asked for: the user, or for a parent the child named by childid."""
        if user["utype"] == "parent":
            child = int(q.get("childid", "0") or 0)
            if child not in user.get("children", []):
                raise Refusal("Choose one of your children first")
            return self.users[child]
        if user["utype"] != "student":
            raise Refusal("Only students and parents use this app")
        return user

    @staticmethod
    def page(items, q):
        start, end = int(q.get("from", 0)), int(q.get("to", 10))
        if end <= start:
            return None
        return items[start:end]

    def category_title(self, category_id, lang):
        return next(self.text(c["title"], lang) for c in self.data["categories"] if c["id"] == category_id)

    def book(self, book_id):
        return next((b for b in self.data["books"] if b["book_id"] == book_id), None)

    # ---- sign in and account
    def login(self, q, user, base):
        name = str(q.get("username", "")).strip().lower()
        found = next((u for u in self.data["users"] if name in (u["username"], u["email"].lower())), None)
        if found is None or found["password"] != q.get("password"):
            raise Refusal("Wrong user name or password")
        if found["utype"] not in ("student", "parent"):
            raise Refusal("Only students and parents use this app")
        token = secrets.token_hex(16)
        self.tokens[token] = found["id"]
        return {"token": token, "user": self.public_user(found, base)}, "Signed in"

    def refresh_token(self, q, user, base, token):
        del self.tokens[token]
        new = secrets.token_hex(16)
        self.tokens[new] = user["id"]
        return {"token": new}, "Token refreshed"

    def firebase_token(self, q, user, base):
        if not q.get("token"):
            raise Refusal("No token given")
        self.firebase[user["id"]] = q["token"]
        logging.info("Firebase token of user %s: %s", user["id"], q["token"])
        return {"user_id": user["id"]}, "Firebase token saved"

    def logout(self, q, user, base):
        if str(q.get("phone")) != user["phone"] or str(q.get("specialty")) != str(user["specialty"]):
            raise Refusal("These are not the signed-in user's details")
        for t in [t for t, uid in self.tokens.items() if uid == user["id"]]:
            del self.tokens[t]
        self.firebase.pop(user["id"], None)
        return {}, "Signed out"

    def forgot_password(self, q, user, base):
        email = str(q.get("email", "")).strip().lower()
        found = next((u for u in self.data["users"] if u["email"].lower() == email), None)
        if found is None:
            raise Refusal("No account has this e-mail")
        code = "%06d" % secrets.randbelow(1000000)
        self.codes[email] = code
        logging.info("Password reset code for %s: %s", email, code)
        return {"email": email, "user_id": found["id"]}, "The code is sent to your e-mail"

    def check_code(self, q, user, base):
        email = str(q.get("email", "")).lower()
        if not self.codes.get(email) or self.codes[email] != str(q.get("code", "")).strip():
            raise Refusal("The code is wrong")
        del self.codes[email]
        reset = secrets.token_hex(16)
        self.resets[reset] = email
        return {"reset_token": reset}, "The code is right"

    def reset_password(self, q, user, base):
        email = self.resets.pop(str(q.get("reset_token")), None)
        if email is None or email != str(q.get("email", "")).lower():
            raise Refusal("The reset is not valid any more")
        if not q.get("password"):
            raise Refusal("The new password is empty")
        next(u for u in self.data["users"] if u["email"].lower() == email)["password"] = q["password"]
        return {}, "The password is changed"

    def change_password(self, q, user, base):
        if q.get("old_password") != user["password"]:
            raise Refusal("The current password is wrong")
        if not q.get("password"):
            raise Refusal("The new password is empty")
        user["password"] = q["password"]
        return {}, "The password is changed"

    def profile(self, q, user, base):
        return self.public_user(user, base), ""

    def update_profile(self, q, user, base):
        if not str(q.get("fullname", "")).strip():
            raise Refusal("The name is empty")
        user["fullname"] = str(q["fullname"]).strip()
        user["phone"] = str(q.get("phone", user["phone"])).strip()
        return self.public_user(user, base), "Saved"

    # ---- learning
    def lessons_of(self, kind):
        def handler(q, user, base):
            lang = q.get("lang", "en")
            card, category, book_id = int(q.get("card", -2)), int(q.get("category", -2)), int(q.get("subcategory", -2))
            if card != -2:  # a book's lessons, whatever the level
                items = [l for l in self.data["lessons"] if l["type"] == kind and l["book_id"] == card]
                learner = user if user["utype"] == "student" else None
            else:
                learner = self.student(user, q)
                items = [l for l in self.data["lessons"] if l["type"] == kind and l["level"] == learner["level"]
                         and book_id in (-2, l["book_id"]) and category in (-2, self.book(l["book_id"])["category_id"])]
            items.sort(key=lambda l: l["created_at"], reverse=True)
            window = self.page(items, q)
            if window is None:
                return None, ""
            return [{"id": l["id"], "type": l["type"], "title": self.text(l["title"], lang),
                     "category": self.category_title(self.book(l["book_id"])["category_id"], lang),
                     "avg": l["progress"].get(str(learner["id"]), 0) if learner else 0,
                     "thumbnail": self.picture(base, self.book(l["book_id"])["thumb_book"]), "created_at": l["created_at"]}
                    for l in window], ""
        return handler

    def book_json(self, book, lang, base, index):
        return {"book_id": book["book_id"], "title": self.text(book["title"], lang), "thumb_book": self.picture(base, book["thumb_book"]),
                "mainIndex": index, "type": "item"}

    def categories(self, q, user, base):
        lang = q.get("lang", "en")
        return [{"id": c["id"], "title": self.text(c["title"], lang), "type": "item",
                 "subCategory": [self.book_json(b, lang, base, i) for b in self.data["books"] if b["category_id"] == c["id"]]}
                for i, c in enumerate(self.data["categories"])], ""

    def books(self, q, user, base):
        lang = q.get("lang", "en")
        return [self.book_json(b, lang, base, 0) for b in self.data["books"]], ""

    def notifications(self, q, user, base):
        lang = q.get("lang", "en")
        items = sorted((n for n in self.data["notifications"] if n["user_id"] == user["id"]),
                       key=lambda n: n["created_at"], reverse=True)
        window = self.page(items, q)
        if window is None:
            return None, ""
        result = []
        for n in window:
            sender, book = self.users[n["by_user"]], self.book(n["book_id"])
            result.append({"id": n["id"], "title": self.text(n["title"], lang), "message": self.text(n["message"], lang),
                           "by_user": sender["id"], "name": sender["fullname"], "type": "item", "avatar": self.picture(base, sender["avatar"]),
                           "created_at": n["created_at"], "date": n["created_at"][:10], "target": n["target"],
                           "lms": {"id": book["book_id"], "thumb": self.picture(base, book["thumb_book"]), "description": self.text(book["title"], lang),
                                   "category_id": book["category_id"], "category_name": self.category_title(book["category_id"], lang),
                                   "start_date": n["created_at"][:10], "end_date": n["created_at"][:10]}})
        return result, ""

    def schedule(self, q, user, base):
        lang, learner = q.get("lang", "en"), self.student(user, q)
        periods = sorted((p for p in self.data["schedule"] if p["level"] == learner["level"] and p["day"] == str(q.get("day"))),
                         key=lambda p: p["period"])
        return [{"type": "item", "period": p["period"], "category": self.category_title(p["category_id"], lang),
                 "fullname": self.users[p["teacher_id"]]["fullname"]} for p in periods], ""

    def children(self, q, user, base):
        return [{"id": c, "fullname": self.users[c]["fullname"]} for c in user.get("children", [])], ""

    def virtual_classes(self, q, user, base):
        lang, learner = q.get("lang", "en"), self.student(user, q)
        items = sorted((v for v in self.data["virtual_classes"] if v["level"] == learner["level"]),
                       key=lambda v: (v["date"], v["start_time"]))
        window = self.page(items, q)
        if window is None:
            return None, ""
        return [{"id": v["id"], "title": self.text(v["title"], lang), "ltitle": self.text(v["ltitle"], lang),
                 "category": self.category_title(v["category_id"], lang), "category_id": v["category_id"],
                 "fullname": self.users[v["teacher_id"]]["fullname"], "teacher_id": v["teacher_id"], "level_id": v["level"],
                 "date": v["date"], "start_time": v["start_time"], "end_time": v["end_time"], "is_live": v["is_live"],
                 "meeting_no": v["meeting_no"], "presenter_url": base + "page/class?id=%d" % v["id"] if v["session"] else "",
                 "url": "", "time_left": "", "created_at": v["created_at"], "type": "item"} for v in window], ""

    # ---- chat
    def message_json(self, m):
        return {"message_id": m["message_id"], "sender": m["sender"], "receiver": m["receiver"], "text": m["text"],
                "date": m["created_at"][:10], "fulldate": m["created_at"], "type": "item"}

    def chat_users(self, q, user, base):
        return [{"user_id": u["id"], "fullname": u["fullname"], "avatar": self.picture(base, u["avatar"]), "type": "item"}
                for u in self.data["users"] if u["utype"] == "teacher"], ""

    def chat_history(self, q, user, base):
        other = int(q.get("userid", 0))
        talk = [m for m in self.data["messages"] if {m["sender"], m["receiver"]} == {user["id"], other}]
        for m in talk:
            if m["receiver"] == user["id"]:
                m["read"] = True
        newest_first = sorted(talk, key=lambda m: m["message_id"], reverse=True)
        window = self.page(newest_first, q)
        if window is None:
            return None, ""
        return [self.message_json(m) for m in reversed(window)], ""

    def send_message(self, q, user, base):
        other = self.users.get(int(q.get("userid", 0)))
        text = str(q.get("text", "")).strip()
        if other is None or other["id"] == user["id"]:
            raise Refusal("There is no such user to write to")
        if not text:
            raise Refusal("The message is empty")
        message = {"message_id": max([m["message_id"] for m in self.data["messages"]] + [0]) + 1, "sender": user["id"],
                   "receiver": other["id"], "text": text, "read": False,
                   "created_at": datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")}
        self.data["messages"].append(message)
        return self.message_json(message), "Sent"

    def unread_count(self, q, user, base):
        return {"count": sum(1 for m in self.data["messages"] if m["receiver"] == user["id"] and not m["read"])}, ""

    def contact(self, q, user, base):
        lang = q.get("lang", "en")
        return {k: self.text(v, lang) for k, v in self.data["contact"].items()}, ""


def page_hash():
    """The digest the app sends with page requests: today's MM-dd and the app's salt, SHA-256."""
    return hashlib.sha256((datetime.date.today().strftime("%m-%d") + "HASH_SALT_PLACEHOLDER").encode()).hexdigest()


class Handler(BaseHTTPRequestHandler):
    lms = None
    open_api = {"api/login", "api/forgotPassword", "api/checkCode", "api/resetPassword", "api/contactUs"}

    def log_message(self, fmt, *args):
        logging.info("%s %s", self.address_string(), fmt % args)

    def reply(self, code, body, kind="application/json; charset=utf-8"):
        raw = body.encode() if isinstance(body, str) else body
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def do_GET(self):
        self.handle_request()

    def do_POST(self):
        self.handle_request()

    def handle_request(self):
        url = urlparse(self.path)
        path = url.path.strip("/")
        q = {k: v[-1] for k, v in parse_qs(url.query).items()}
        if self.command == "POST":
            length = int(self.headers.get("Content-Length", 0))
            q.update(json.loads(self.rfile.read(length) or b"{}"))
        base = "http://%s/" % self.headers.get("Host", "127.0.0.1")
        try:
            if path == "":
                return self.reply(200, json.dumps({"status": True, "message": "LMS server", "data": {}}))
            if path.startswith("media/"):
                return self.media(path[len("media/"):])
            if path.startswith("page/"):
                return self.page(path[len("page/"):], q)
            with self.lms.lock:
                data, message = self.api(path, q, base)
            if data is None:
                return self.reply(204, "")
            self.reply(200, json.dumps({"status": True, "message": message, "data": data}, ensure_ascii=False))
        except Refusal as refusal:
            self.reply(refusal.code, json.dumps({"status": False, "message": str(refusal)}, ensure_ascii=False))
        except (ValueError, KeyError, TypeError) as error:
            logging.exception("bad request")
            self.reply(400, json.dumps({"status": False, "message": "Bad request: %s" % error}))

    def api(self, path, q, base):
        lms, routes = self.lms, self.lms.routes
        token = self.headers.get("Authorization", "").replace("Bearer ", "", 1)
        user = lms.users.get(lms.tokens.get(token))
        if path == "api/refreshToken" and user:
            return lms.refresh_token(q, user, base, token)
        if path not in routes and path != "api/refreshToken":
            raise Refusal("Not found", 404)
        if user is None and path not in self.open_api:
            raise Refusal("Unauthorized", 401)
        return routes[path](q, user, base)

    def page(self, name, q):
        if self.headers.get("hash") != page_hash():
            return self.reply(403, "<p>Forbidden</p>", "text/html; charset=utf-8")
        lang = q.get("lang", "en")
        if name in self.lms.data["pages"]:
            body = Lms.text(self.lms.data["pages"][name], lang)
        elif name == "lesson":
            lesson = next((l for l in self.lms.data["lessons"] if str(l["id"]) == q.get("id")), None)
            if lesson is None:
                return self.reply(404, "<p>Not found</p>", "text/html; charset=utf-8")
            body = "<h1>%s</h1><p>%s</p>" % (Lms.text(lesson["title"], lang), Lms.text(lesson["body"], lang))
        else:
            return self.reply(404, "<p>Not found</p>", "text/html; charset=utf-8")
        self.reply(200, "<html><body>%s</body></html>" % body, "text/html; charset=utf-8")

    def media(self, name):
        path = os.path.join(HERE, "media", os.path.basename(name))
        if not os.path.isfile(path):
            return self.reply(404, "")
        with open(path, "rb") as f:
            self.reply(200, f.read(), "image/png")


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--log", default="lms-server.log")
    parser.add_argument("--data", default=os.path.join(HERE, "data.json"))
    args = parser.parse_args()
    logging.basicConfig(filename=args.log, level=logging.INFO, format="%(asctime)s %(message)s")
    with open(args.data, encoding="utf-8") as f:
        Handler.lms = Lms(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    logging.info("LMS server on 127.0.0.1:%d", args.port)
    print("LMS server on http://127.0.0.1:%d/ (log: %s)" % (args.port, args.log), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
