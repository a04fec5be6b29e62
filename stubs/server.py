#!/usr/bin/env python3
"""Backend replacement for the Caltero app: a small working server written from the app's callers.

The real backend can't be had, so this one does the work the app's clients ask of it, in memory:
OTP sign-in and registration, users and profiles, posts, stories, comments, tailoring orders,
tailoring requests, the shop, wallet money (in rial), premium, ads, chat, notifications, support
and the sync delta. It serves /api/ (CalteroApiClient, sync/OutboxProcessor) and /api/v1/
(core/ApiClient) from one store, so both clients see the same data. Uploaded files are kept in
memory and served back under /media/. Chat also runs live over a WebSocket at /ws/chat/?token=<access>
(typing, messages, read marks, presence and notifications pushed to the user's open sockets).

Outside services are plain stand-ins: no SMS is sent (the OTP code is written to this server's
log), the payment gateway leaves every payment unpaid (only a test's POST /stub/payments/<id>/paid
marks one paid), no push is sent, and pattern analysis and the AI assistant answer plainly from
the request, with no model.

Money is kept in rial. /api/v1/ (core/ApiClient and the fragment screens, which convert for display)
reads and sends it in rial. Under /api/ each money field that CalteroApiClient's screens show or send
as toman is answered in toman (rial / 10) and read in toman (x 10): a product's price (products, store
order items), an order's suggested_price, budget, final_price, agreed_price, total_price,
tailor_offer_price, deposit_amount and escrow_held, a store order's total, total_amount, shipping_cost
and vendor_payout_amount, the checkout's total, wallet_balance (users/me, premium, payment answers, ads,
tailor dashboard), the dashboard's revenue, escrow_held and store_revenue, and an ad's cost; sent:
products' price, orders' suggested_price/budget/price, final_price and the offers' price.
Under both prefixes stay rial: the wallet's own endpoints and the gateway's figures (wallet/summary/,
wallet-transactions/..., the sync and bootstrap wallet totals, transaction and payment amounts: their
callers name them rial, e.g. chargeWallet(amountRial), withdrawWallet(amountRial, ...)), the fields that
name their unit (price_rial, price_toman, view_price_rial, ...), and the tailoring requests' proposals and
agreements (no /api/ caller). An order's final_price is null until a price is agreed.

Test-only control endpoints: GET /stub/health, GET /stub/otp/?phone=..., POST /stub/payments/<id>/paid,
GET /stub/push/?username=... (the push tokens registered for a user).

Run: python3 stubs/server.py [--port N]   (default 127.0.0.1:8000; Python 3 standard library only)
"""
import argparse
import base64
import hashlib
import json
import random
import re
import secrets
import sys
import threading
import time
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

LOCK = threading.RLock()
PREFIX = ['']        # the prefix of the request being served (set under LOCK), for the unit of its money
ACCESS_TTL = 3600
OTP_TTL = 300
STORY_TTL = 24 * 3600
WITHDRAW_MIN_RIAL = 100_000      # 10,000 toman: the lowest minimum the app's withdraw screens state
AD_VIEW_PRICE_RIAL = 500         # AdsCenterScreen: cost in toman = target_views * 500 / 10
PROGRESS_DEFAULT_DAYS = 7


class ApiError(Exception):
    def __init__(self, status, detail):
        super().__init__(detail)
        self.status, self.detail = status, detail


def fail(status, detail):
    raise ApiError(status, detail)


# ── time ────────────────────────────────────────────────────────────────────
_last_ms = [0]


def now_ms():
    with LOCK:
        ms = max(int(time.time() * 1000), _last_ms[0] + 1)
        _last_ms[0] = ms
        return ms


def iso(ms):
    return datetime.fromtimestamp(ms / 1000, timezone.utc).strftime('%Y-%m-%dT%H:%M:%S.') + '%03dZ' % (ms % 1000)


def now_iso():
    return iso(now_ms())


def ms_of(value):
    return int(datetime.strptime(value, '%Y-%m-%dT%H:%M:%S.%fZ').replace(tzinfo=timezone.utc).timestamp() * 1000)


# ── store ───────────────────────────────────────────────────────────────────
class Store:
    def __init__(self):
        self.tables, self.seq = {}, {}

    def new(self, table, **row):
        n = self.seq.get(table, 0) + 1
        self.seq[table] = n
        stamp = now_iso()
        row.setdefault('created_at', stamp)
        row.setdefault('updated_at', stamp)
        row['id'] = n
        self.tables.setdefault(table, {})[n] = row
        return row

    def get(self, table, ident, what='مورد'):
        try:
            row = self.tables.get(table, {}).get(int(ident))
        except (TypeError, ValueError):
            row = None
        if row is None or row.get('deleted'):
            fail(404, f'{what} یافت نشد')
        return row

    def find(self, table, ident):
        try:
            row = self.tables.get(table, {}).get(int(ident))
        except (TypeError, ValueError):
            return None
        return None if row is None or row.get('deleted') else row

    def all(self, table, **match):
        rows = [r for r in self.tables.get(table, {}).values() if not r.get('deleted')]
        return [r for r in rows if all(r.get(k) == v for k, v in match.items())]


db = Store()
OTPS = {}            # phone -> {code, expires, purpose, user_id}
TOKENS = {}          # access token -> (user_id, expires)
REFRESH = {}         # refresh token -> user_id
PENDING_REG = {}     # register token -> phone
TWOFA = {}           # twofa token -> user_id
MEDIA = {}           # path -> (content type, bytes)
CHUNKS = {}          # upload_id -> {index: (filename, ctype, bytes)}
REPLAYS = {}         # (user id, Idempotency-Key, method, path) -> the first answer
MEDIA['/media/seed/cap.svg'] = ('image/svg+xml', b'<svg xmlns="http://www.w3.org/2000/svg" width="96" '
                                b'height="96"><rect width="96" height="96" fill="#d4af37"/></svg>')


def touch(row):
    row['updated_at'] = now_iso()
    return row


# ── request helpers ─────────────────────────────────────────────────────────
class Req:
    def __init__(self, method, path, query, headers, raw):
        self.method, self.path, self.headers = method, path, headers
        self.q = {k: v[-1] for k, v in parse_qs(query, keep_blank_values=True).items()}
        self.body, self.files, self.user = {}, {}, None
        ctype = headers.get('Content-Type', '')
        if raw and 'multipart/form-data' in ctype:
            self.body, self.files = parse_multipart(ctype, raw)
        elif raw and raw.strip():
            try:
                data = json.loads(raw.decode('utf-8'))
            except (ValueError, UnicodeDecodeError):
                fail(400, 'بدنه درخواست JSON معتبر نیست')
            self.body = data if isinstance(data, dict) else {'items': data}

    def get(self, *names, default=None):
        for n in names:
            v = self.body.get(n)
            if v is not None and v != '':
                return v
        return default

    def text(self, *names, default=''):
        v = self.get(*names)
        return default if v is None else str(v).strip()

    def int(self, *names, default=0):
        return to_int(self.get(*names), default)

    def bool(self, *names, default=False):
        v = self.get(*names)
        return default if v is None else to_bool(v)

    def money(self, *names):
        """A money field in the caller's unit (see shown), as the rial kept."""
        return self.int(*names) * (10 if PREFIX[0] == '/api/' else 1)

    def file(self, name):
        parts = self.files.get(name)
        return parts[0] if parts else None

    def base(self):
        return 'http://' + self.headers.get('Host', '127.0.0.1:8000')


def shown(rial):
    """A kept rial figure in the unit the request's caller reads: toman under /api/, rial under /api/v1/."""
    return rial // 10 if rial is not None and PREFIX[0] == '/api/' else rial


def to_int(v, default=0):
    try:
        return int(float(v))
    except (TypeError, ValueError):
        return default


def to_bool(v):
    if isinstance(v, bool):
        return v
    return str(v).strip().lower() in ('1', 'true', 'yes', 'on')


def parse_multipart(ctype, raw):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    if not m:
        fail(400, 'مرز multipart مشخص نیست')
    fields, files = {}, {}
    for part in raw.split(b'--' + m.group(1).encode()):
        if b'\r\n\r\n' not in part:
            continue
        head, _, data = part.partition(b'\r\n\r\n')
        if data.endswith(b'\r\n'):
            data = data[:-2]
        head = head.decode('utf-8', 'replace')
        name = re.search(r'name="([^"]*)"', head)
        if not name:
            continue
        filename = re.search(r'filename="([^"]*)"', head)
        if filename:
            ct = re.search(r'Content-Type:\s*([^\r\n]+)', head, re.I)
            files.setdefault(name.group(1), []).append(
                (filename.group(1), ct.group(1).strip() if ct else 'application/octet-stream', data))
        else:
            fields[name.group(1)] = data.decode('utf-8', 'replace')
    return fields, files


def save_media(part, folder='uploads'):
    filename, ctype, data = part
    safe = re.sub(r'[^A-Za-z0-9._-]', '_', filename or 'file') or 'file'
    path = f'/media/{folder}/{len(MEDIA) + 1}/{safe}'
    MEDIA[path] = (ctype, data)
    return path


def is_video(part):
    return part[1].startswith('video/') or part[0].lower().endswith(('.mp4', '.mov', '.m4v', '.3gp', '.webm'))


def normalize_phone(raw):
    digits = ''.join(str('۰۱۲۳۴۵۶۷۸۹'.index(c)) if c in '۰۱۲۳۴۵۶۷۸۹' else
                     str('٠١٢٣٤٥٦٧٨٩'.index(c)) if c in '٠١٢٣٤٥٦٧٨٩' else c for c in str(raw or ''))
    cleaned = ''.join(c for c in digits if c.isdigit() or c == '+')
    if cleaned.startswith('+98'):
        return '0' + cleaned[3:]
    if cleaned.startswith('0098'):
        return '0' + cleaned[4:]
    if cleaned.startswith('98') and len(cleaned) >= 12:
        return '0' + cleaned[2:]
    if cleaned.startswith('9') and len(cleaned) == 10:
        return '0' + cleaned
    return cleaned


def valid_phone(phone):
    return re.fullmatch(r'09\d{9}', phone) is not None


def page(req, items, size=20):
    size = max(1, min(200, to_int(req.q.get('page_size') or req.q.get('limit'), size)))
    num = max(1, to_int(req.q.get('page'), 1))
    chunk = items[(num - 1) * size:num * size]
    more = num * size < len(items)
    nxt = None
    if more:
        query = dict(req.q, page=str(num + 1))
        nxt = req.path + '?' + '&'.join(f'{k}={quote(str(v))}' for k, v in query.items())
    return {'count': len(items), 'next': nxt, 'previous': None, 'page': num, 'has_more': more, 'results': chunk}


def issue_tokens(user):
    access, refresh = secrets.token_hex(20), secrets.token_hex(24)
    TOKENS[access] = (user['id'], time.time() + ACCESS_TTL)
    REFRESH[refresh] = user['id']
    return access, refresh


def session(user, viewer=None, is_new=False):
    access, refresh = issue_tokens(user)
    return {'access': access, 'refresh': refresh, 'user': user_json(user, user), 'is_new': is_new,
            'requires_2fa': False}


def new_otp(phone, purpose, user_id=None):
    code = '%06d' % random.randint(0, 999999)
    OTPS[phone] = {'code': code, 'expires': time.time() + OTP_TTL, 'purpose': purpose, 'user_id': user_id}
    print(f'[stub-server] OTP for {phone} ({purpose}): {code} (no SMS sent)', flush=True)
    return code


def check_otp(phone, code, purpose, user_id=None):
    entry = OTPS.get(phone)
    code = ''.join(c for c in normalize_phone(code) if c.isdigit())
    if (not entry or entry['purpose'] != purpose or entry['expires'] < time.time() or entry['code'] != code
            or (user_id is not None and entry['user_id'] != user_id)):
        fail(400, 'کد تایید نادرست یا منقضی شده است')
    entry['used'] = True
    entry['expires'] = 0


# ── routing ─────────────────────────────────────────────────────────────────
ROUTES = []


def route(methods, pattern, auth=True):
    regex = re.compile('^' + re.sub(r'<(\w+)>', lambda m: r'(?P<%s>%s)' % (
        m.group(1), r'\d+' if m.group(1).endswith('id') else r'[^/]+'), pattern) + '$')

    def deco(fn):
        for method in methods.split():
            ROUTES.append((method, regex, fn, auth))
        return fn
    return deco


def user_of(req):
    auth = req.headers.get('Authorization', '')
    if not auth.startswith('Bearer '):
        return None, False
    entry = TOKENS.get(auth[7:].strip())
    if not entry or entry[1] < time.time():
        return None, True
    user = db.find('users', entry[0])
    return user, user is None


def dispatch(req):
    if not req.path.endswith('/') and not any(regex.match(req.path) for _, regex, _, _ in ROUTES):
        req.path += '/'
    for method, regex, fn, auth in ROUTES:
        m = regex.match(req.path)
        if not m or method != req.method:
            continue
        user, bad_token = user_of(req)
        if auth and not user:
            fail(401, 'توکن نامعتبر یا منقضی شده است' if bad_token else 'ابتدا وارد حساب کاربری شوید')
        req.user = user
        if user:
            user['last_seen'] = time.time()
        kwargs = {k: (int(v) if k.endswith('id') else unquote(v)) for k, v in m.groupdict().items()}
        # A repeated submission (sync/OutboxProcessor sends an Idempotency-Key) gets the first answer again.
        replay = (user and user['id'], req.headers.get('Idempotency-Key'), req.method, req.path)
        if replay[1] and req.method != 'GET':
            if replay not in REPLAYS:
                REPLAYS[replay] = fn(req, **kwargs)
            return REPLAYS[replay]
        return fn(req, **kwargs)
    if any(regex.match(req.path) for _, regex, _, _ in ROUTES):
        fail(405, f'روش {req.method} برای این آدرس مجاز نیست')
    fail(404, 'آدرس یافت نشد')


# ── presentation ────────────────────────────────────────────────────────────
def display_name(u):
    full = f"{u['first_name']} {u['last_name']}".strip()
    return u['business_name'] or full or u['username']


def followers_of(u):
    return [x for x in db.all('users') if u['id'] in x['following']]


def ratings_of(u):
    return [r for r in db.all('tailor_ratings') if r['tailor_id'] == u['id']] + \
           [r for r in db.all('order_ratings') if r['tailor_id'] == u['id']]


def is_premium(u):
    return bool(u['premium_until']) and u['premium_until'] > now_iso()


def user_brief(u, viewer=None):
    if u is None:
        return None
    return {
        'id': u['id'], 'username': u['username'], 'business_name': u['business_name'],
        'display_name': display_name(u), 'full_name': display_name(u),
        'first_name': u['first_name'], 'last_name': u['last_name'],
        'avatar': u['avatar'], 'avatar_url': u['avatar'], 'city': u['city'], 'province': u['province'],
        'is_verified': u['is_tailor_verified'] or u['is_seller_verified'],
        'is_tailor_verified': u['is_tailor_verified'], 'is_seller_verified': u['is_seller_verified'],
        'is_premium': is_premium(u), 'badge_type': badge(u),
        'is_following': bool(viewer and u['id'] in viewer['following']),
        'is_online': time.time() - u['last_seen'] < 120,
    }


def badge(u):
    return 'tailor' if u['is_tailor_verified'] else 'premium' if is_premium(u) else ''


def user_json(u, viewer=None):
    me = viewer is not None and viewer['id'] == u['id']
    ratings = ratings_of(u)
    as_tailor = db.all('orders', tailor_id=u['id'])
    done = [o for o in as_tailor if o['status'] == 'completed']
    active = [o for o in as_tailor if o['status'] in ACTIVE_ORDER]
    rating = round(sum(r['score'] for r in ratings) / len(ratings), 1) if ratings else 0.0
    d = dict(user_brief(u, viewer), **{
        'bio': u['bio'] if me or u['bio_visibility'] != 'nobody' else '',
        'user_type': u['user_type'], 'account_type': u['user_type'], 'is_tailor': u['user_type'] == 'tailor',
        'is_verified_seller': u['is_seller_verified'], 'premium_until': u['premium_until'],
        'badge_title': {'tailor': 'خیاط تاییدشده', 'premium': 'کاربر ویژه'}.get(badge(u), ''), 'badge_url': '',
        'followers_count': len(followers_of(u)), 'following_count': len(u['following']),
        'total_posts': len(db.all('posts', author_id=u['id'])),
        'total_products': len(db.all('products', seller_id=u['id'])),
        'rating': rating, 'rating_avg': rating, 'ratings_count': len(ratings),
        'successful_orders_count': len(done), 'completed_orders': len(done),
        'total_orders': len(as_tailor), 'active_orders': len(active), 'active_queue': len(active),
        'last_seen_at': iso(int(u['last_seen'] * 1000)) if u['last_seen'] else '',
        'date_joined': u['created_at'], 'verification_status': u['verification_status'],
        'profile_visibility': u['profile_visibility'], 'bio_visibility': u['bio_visibility'],
        'phone_visibility': u['phone_visibility'], 'show_real_name': u['show_real_name'],
        'is_private': u['is_private'], 'skills': u['skills'],
    })
    if me or u['phone_visibility'] == 'everyone':
        d['phone'] = d['phone_number'] = u['phone']
    if me:
        d.update(wallet_balance=shown(u['balance']), two_factor_enabled=u['two_factor_enabled'],
                 national_code=u['national_code'], national_address=u['national_address'],
                 rejection_reason=u['rejection_reason'])
    return d


def media_item(m):
    return {'id': m['id'], 'url': m['url'], 'file': m['url'], 'is_video': m['is_video'],
            'type': 'video' if m['is_video'] else 'image'}


def post_json(p, viewer=None):
    author = db.find('users', p['author_id'])
    media = [media_item(m) for m in p['media']]
    image = next((m['url'] for m in media if not m['is_video']), '')
    video = next((m['url'] for m in media if m['is_video']), '')
    mine = viewer is not None and viewer['id'] in p['likes']
    saved = viewer is not None and viewer['id'] in p['saves']
    return {
        'id': p['id'], 'slug': p['slug'], 'author': user_brief(author, viewer), 'user': user_brief(author, viewer),
        'author_username': author['username'] if author else '', 'caption': p['caption'], 'text': p['caption'],
        'category': p['category'],
        'location': p['location'], 'accepts_similar_orders': p['accepts_similar_orders'],
        'media': media, 'media_items': media, 'image_url': image, 'image': image, 'video_url': video,
        'video': video, 'is_video': bool(video) and not image, 'likes_count': len(p['likes']),
        'saves_count': len(p['saves']), 'comments_count': len(db.all('comments', post_id=p['id'])),
        'liked_by_me': mine, 'is_liked': mine, 'saved_by_me': saved, 'is_saved': saved,
        'created_at': p['created_at'], 'updated_at': p['updated_at'],
    }


def story_json(s, viewer=None):
    author = db.find('users', s['author_id'])
    return {
        'id': s['id'], 'author': user_brief(author, viewer), 'user': user_brief(author, viewer),
        'caption': s['caption'], 'image_url': s['image'], 'image': s['image'], 'video_url': s['video'],
        'video': s['video'], 'is_video': bool(s['video']), 'accepts_similar_orders': s['accepts_similar_orders'],
        'created_at': s['created_at'], 'expires_at': iso(ms_of(s['created_at']) + STORY_TTL * 1000),
        'viewers_count': len(s['viewers']), 'viewed_by_me': viewer is not None and viewer['id'] in s['viewers'],
        'is_viewed': viewer is not None and viewer['id'] in s['viewers'],
    }


def comment_json(c, viewer=None):
    author = db.find('users', c['author_id'])
    return {
        'id': c['id'], 'post': c['post_id'], 'parent': c['parent_id'], 'author': user_brief(author, viewer),
        'user': user_brief(author, viewer), 'author_username': author['username'] if author else '',
        'text': c['text'], 'content': c['text'], 'likes_count': len(c['likes']),
        'liked_by_me': viewer is not None and viewer['id'] in c['likes'],
        'replies_count': len(db.all('comments', parent_id=c['id'])), 'created_at': c['created_at'],
    }


def product_json(p, viewer=None):
    seller = db.find('users', p['seller_id'])
    return {
        'id': p['id'], 'title': p['title'], 'name': p['title'], 'description': p['description'],
        'price': shown(p['price']), 'price_rial': p['price'], 'price_toman': p['price'] // 10, 'category': p['category'],
        'stock': p['stock'], 'is_active': p['is_active'], 'image_url': p['image'], 'image': p['image'],
        'sales_count': p['sales_count'], 'seller': user_brief(seller, viewer), 'user': user_brief(seller, viewer),
        'seller_username': seller['username'] if seller else '', 'seller_avatar': seller['avatar'] if seller else '',
        'is_featured': False, 'featured_caption': '', 'rating_count': 0, 'rating_avg_display': '0.0',
        'is_mine': viewer is not None and viewer['id'] == p['seller_id'],
        'created_at': p['created_at'], 'updated_at': p['updated_at'],
    }


def address_json(a):
    return {k: a[k] for k in ('id', 'title', 'recipient_name', 'phone', 'province', 'city', 'address', 'postal_code',
                              'landline', 'is_default', 'created_at', 'updated_at')}


MEASURE_KEYS = ('chest', 'waist', 'hips', 'sleeve_length', 'shirt_length', 'pants_length', 'shoulder_width', 'collar')


def measurement_json(m):
    d = {k: m[k] for k in ('id', 'title', 'created_at', 'updated_at') + MEASURE_KEYS}
    return d


# ── notifications ───────────────────────────────────────────────────────────
NOTIFY_GROUPS = {'orders': {'order', 'store_order', 'proposal', 'negotiation', 'agreement'},
                 'social': {'follow', 'like', 'comment'}, 'chat': {'message', 'chat'},
                 'wallet': {'wallet', 'payment', 'escrow', 'withdraw'}, 'system': {'support', 'system', 'premium'}}


def notify(user_id, ntype, title, text, sender=None, **refs):
    if user_id is None or (sender is not None and sender['id'] == user_id):
        return
    n = db.new('notifications', user_id=user_id, notification_type=ntype, title=title, text=text,
           sender_id=sender['id'] if sender else None, is_read=False, order_id=refs.get('order_id'),
           chat_room_id=refs.get('chat_room_id'), post_id=refs.get('post_id'), ticket_id=refs.get('ticket_id'),
           store_order_id=refs.get('store_order_id'), status=refs.get('status', ''))
    ws_send(user_id, {'type': 'notification', 'data': notification_json(n, db.find('users', user_id))})


def notification_json(n, viewer=None):
    sender = db.find('users', n['sender_id']) if n['sender_id'] else None
    post = db.find('posts', n['post_id']) if n['post_id'] else None
    target = (f"/orders/{n['order_id']}/" if n['order_id'] else f"/chat/{n['chat_room_id']}/" if n['chat_room_id']
              else f"/p/{post['slug']}/" if post else '')
    return {
        'id': n['id'], 'notification_type': n['notification_type'], 'type': n['notification_type'],
        'kind': n['notification_type'], 'title': n['title'], 'message': n['text'], 'text': n['text'],
        'sender': user_brief(sender, viewer), 'sender_username': sender['username'] if sender else '',
        'is_read': n['is_read'], 'created_at': n['created_at'], 'order': n['order_id'], 'order_id': n['order_id'],
        'chat_room': n['chat_room_id'], 'room_id': n['chat_room_id'], 'post': n['post_id'],
        'post_slug': post['slug'] if post else '', 'ticket_id': n['ticket_id'], 'store_order': n['store_order_id'],
        'status': n['status'], 'target_url': target,
    }


# ── wallet ──────────────────────────────────────────────────────────────────
TX_LABELS = {'deposit': 'شارژ کیف پول', 'withdraw': 'برداشت', 'payment': 'پرداخت', 'escrow_hold': 'قفل امانی',
             'escrow_release': 'آزادسازی وجه امانی', 'refund': 'بازگشت وجه', 'sale': 'فروش',
             'premium': 'اشتراک ویژه', 'ad': 'تبلیغ'}


def move(user, amount, tx_type, description, order_id=None, status='completed'):
    """Adds amount (rial, negative to take) to a user's balance and records the transaction."""
    if amount < 0 and user['balance'] + amount < 0:
        fail(400, 'موجودی کیف پول کافی نیست')
    user['balance'] += amount
    return db.new('transactions', user_id=user['id'], amount=amount, transaction_type=tx_type,
                  description=description, order_id=order_id, status=status, ref_id=secrets.token_hex(5).upper())


def tx_json(t):
    return {'id': t['id'], 'amount': t['amount'], 'transaction_type': t['transaction_type'],
            'type': t['transaction_type'], 'transaction_type_display': TX_LABELS.get(t['transaction_type'], 'تراکنش'),
            'description': t['description'], 'status': t['status'], 'ref_id': t['ref_id'], 'order': t['order_id'],
            'is_credit': t['amount'] > 0, 'created_at': t['created_at']}


def wallet_totals(u):
    txs = db.all('transactions', user_id=u['id'])
    escrow = sum(o['escrow_held'] for o in db.all('orders', customer_id=u['id'])) + \
        sum(s['total'] for s in db.all('store_orders', customer_id=u['id']) if s['escrow_held'])
    return {'balance': u['balance'], 'total_in': sum(t['amount'] for t in txs if t['amount'] > 0),
            'total_out': -sum(t['amount'] for t in txs if t['amount'] < 0),
            'total_deposit': sum(t['amount'] for t in txs if t['transaction_type'] == 'deposit'),
            'total_withdraw': -sum(t['amount'] for t in txs if t['transaction_type'] == 'withdraw'),
            'escrow_held': escrow, 'currency': 'IRR'}


def start_payment(req, user, kind, amount, target_id, description):
    """Starts a gateway payment; it stays unpaid until a test marks it paid through /stub/."""
    if amount <= 0:
        fail(400, 'مبلغ پرداخت نامعتبر است')
    pay = db.new('payments', user_id=user['id'], kind=kind, amount=amount, target_id=target_id,
                 description=description, status='unpaid', authority='')
    pay['authority'] = 'A%035d' % pay['id']
    url = f"{req.base()}/stub-gateway/pay/{pay['id']}"
    return {'payment_id': pay['id'], 'authority': pay['authority'], 'payment_url': url, 'gateway_url': url,
            'amount': amount, 'status': 'unpaid'}


def mark_paid(pay):
    """The gateway reports the payment paid: its target takes it, or, if it no longer can, the payer's wallet."""
    if pay['status'] == 'paid':
        return
    pay['status'] = 'paid'
    pay['ref_id'] = str(random.randint(10 ** 9, 10 ** 10 - 1))
    user = db.get('users', pay['user_id'])
    targets = [(pay['amount'], pay['target_id'])] if pay['kind'] != 'store' else \
        [(s['total'], s['id']) for s in db.all('store_orders') if s['id'] in pay['target_id']]
    for amount, target in targets:
        try:
            if pay['kind'] == 'wallet_charge':
                move(user, amount, 'deposit', 'شارژ کیف پول از درگاه')
            elif pay['kind'] == 'order':
                pay_order(db.get('orders', target), user, via_gateway=True)
            elif pay['kind'] == 'store':
                pay_store_order(db.get('store_orders', target), user, via_gateway=True)
            elif pay['kind'] == 'premium':
                grant_premium(user, PLANS[target])
        except ApiError:
            move(user, amount, 'refund', f"بازگشت وجه پرداخت {pay['authority']}")
    touch(pay)


# ── tailoring orders ────────────────────────────────────────────────────────
STATUS_FA = {'open': 'در انتظار پیشنهاد خیاط', 'pending': 'در انتظار پاسخ خیاط', 'agreement': 'در انتظار تایید توافق',
             'accepted': 'پذیرفته شده', 'in_progress': 'در حال دوخت', 'ready_for_shipping': 'آماده ارسال',
             'shipped': 'ارسال شده', 'delivered': 'تحویل داده شده', 'revision': 'در حال بازکاری',
             'completed': 'تکمیل شده', 'cancelled': 'لغو شده', 'disputed': 'در دست بررسی اختلاف'}
STAGE_FA = {'request': 'مرحله ۱: بررسی', 'tailor_review': 'بررسی خیاط', 'agreement_deposit': 'توافق و پرداخت امانی',
            'pattern_approval': 'تایید الگو', 'fabric_cutting': 'برش پارچه', 'needlework_stitching': 'سوزن‌دوزی و دوخت',
            'quality_control': 'کنترل کیفیت', 'shipping': 'ارسال', 'completed': 'تحویل نهایی',
            'start': 'شروع کار', 'cutting': 'برش و طراحی الگو', 'embroidery': 'سوزن‌دوزی و هنر دست',
            'stitching': 'چرخ‌کاری و مونتاژ', 'qc': 'اتوکشی و کنترل کیفیت', 'revision': 'بازکاری',
            'disputed': 'حل اختلاف', 'cancelled': 'لغو شده'}
ACTIVE_ORDER = ('pending', 'agreement', 'accepted', 'in_progress', 'ready_for_shipping', 'shipped', 'delivered',
                'revision', 'disputed')
ORDER_TYPES = ['لباس بلوچی زنانه', 'سرتوپ', 'زی‌آستین', 'پلیوار', 'کریشی', 'شیرازه', 'گلدوزی', 'سوزن‌دوزی']


def order_price(o):
    return o['final_price'] or o['suggested_price']


def set_status(o, status, stage=None):
    o['status'] = status
    if stage:
        o['current_stage'] = stage
    touch(o)


def event(o, actor, stage, title, description='', notify_other=True, ntype='order', status_key='',
          kind='PROGRESS_REPORT', media=()):
    """Adds a timeline entry (kind is one of the app's TimelineType names) and tells the other party."""
    db.new('order_events', order_id=o['id'], stage=stage, title=title, description=description,
           created_by=actor['id'] if actor else None, type=kind, media=list(media))
    if notify_other and actor:
        other = o['tailor_id'] if actor['id'] == o['customer_id'] else o['customer_id']
        notify(other, ntype, title, description or f"سفارش {o['code']}: {title}", actor, order_id=o['id'],
               status=status_key)


def order_json(o, viewer=None, detail=False):
    customer, tailor = db.find('users', o['customer_id']), db.find('users', o['tailor_id']) if o['tailor_id'] else None
    images = [{'id': i, 'url': u, 'image_url': u, 'image': u} for i, u in enumerate(o['images'], 1)]
    role = '' if viewer is None else 'customer' if viewer['id'] == o['customer_id'] else \
        'tailor' if viewer['id'] == o['tailor_id'] else ''
    days = o['final_days'] or o['suggested_days']
    remaining = 0
    if o['deadline_ms']:
        remaining = max(0, round((o['deadline_ms'] - time.time() * 1000) / 86400000, 1))
    addr = db.find('addresses', o['address_id']) if o['address_id'] else None
    ui = {'status_fa': STATUS_FA.get(o['status'], o['status']), 'stage_fa': STAGE_FA.get(o['current_stage'], '')}
    d = {
        'id': o['id'], 'code': o['code'], 'title': o['title'], 'clothing_type': o['clothing_type'],
        'fabric_type': o['fabric_type'], 'description': o['description'], 'model_description': o['description'],
        'design_details': o['design_details'], 'materials_provider': o['materials_provider'],
        'measurements': o['measurements'], 'status': o['status'], 'status_display': ui['status_fa'],
        'stage': o['current_stage'], 'current_stage': o['current_stage'], 'stage_display': ui['stage_fa'],
        'ui_order': ui, 'customer': user_brief(customer, viewer), 'client': user_brief(customer, viewer),
        'tailor': user_brief(tailor, viewer), 'tailor_id': o['tailor_id'],
        'customer_username': customer['username'] if customer else '',
        'tailor_name': display_name(tailor) if tailor else '', 'suggested_price': shown(o['suggested_price']),
        'suggested_days': o['suggested_days'], 'budget': shown(o['suggested_price']),
        'final_price': shown(o['final_price']), 'final_days': o['final_days'], 'agreed_price': shown(o['final_price']),
        'total_price': shown(order_price(o)), 'estimated_days': days, 'tailor_offer_price': shown(o['offer_price']),
        'tailor_offer_days': o['offer_days'], 'is_paid': o['is_paid'],
        'deposit_amount': shown(order_price(o) if not o['is_paid'] else o['escrow_held']),
        'escrow_held': shown(o['escrow_held']), 'remaining_days': remaining,
        'is_overdue': bool(o['deadline_ms']) and o['deadline_ms'] < time.time() * 1000 and o['status'] in ACTIVE_ORDER,
        'can_release': role == 'customer' and o['escrow_held'] > 0 and o['status'] in ('shipped', 'delivered'),
        'city': o['city'], 'province': o['province'], 'tracking_code': o['tracking_code'], 'images': images,
        'reference_images': images, 'image_url': o['images'][0] if o['images'] else '', 'role': role,
        'address_detail': address_json(addr) if addr else None, 'address_text': o['address_text'],
        'needed_by': iso(int(o['deadline_ms'])) if o['deadline_ms'] else '',
        'created_at': o['created_at'], 'updated_at': o['updated_at'],
    }
    if detail:
        def by(row):
            u = db.find('users', row['created_by']) if row.get('created_by') else None
            return {'id': u['id'], 'username': u['username'], 'full_name': display_name(u)} if u else None
        d['timeline'] = [dict(e, created_by=by(e), timestamp=e['created_at'])
                         for e in db.all('order_events', order_id=o['id'])]
        d['progress_reports'] = [dict(p, created_by=by(p), stage_display=STAGE_FA.get(p['stage'], p['stage']),
                                      media=[{'url': u} for u in p['media']])
                                 for p in db.all('progress_reports', order_id=o['id'])]
        d['approvals'] = [dict(a, kind_display=a['kind'], status_display=APPROVAL_FA.get(a['status'], a['status']))
                          for a in db.all('approvals', order_id=o['id'])]
        d['revisions'] = [dict(r, status_display=APPROVAL_FA.get(r['status'], r['status']))
                          for r in db.all('revisions', order_id=o['id'])]
        d['change_requests'] = []
        d['delivery_issues'] = db.all('delivery_issues', order_id=o['id'])
        d['shipments'] = [dict(s, direction_display='به مشتری' if s['direction'] == 'to_customer' else 'به خیاط',
                               method_display=s['method'], status_display=s['status'])
                          for s in db.all('shipments', order_id=o['id'])]
        d['payments'] = [{'id': p['id'], 'kind': p['kind'], 'kind_display': 'پرداخت امانی', 'amount': p['amount'],
                          'status': p['status'], 'status_display': 'پرداخت شده' if p['status'] == 'paid' else 'در انتظار',
                          'ref_id': p.get('ref_id', ''), 'created_at': p['created_at']}
                         for p in db.all('payments', kind='order', target_id=o['id'])]
        dispute = next(iter(db.all('disputes', order_id=o['id'])), None)
        d['dispute'] = dict(dispute, status_display='در حال بررسی', resolution_type_display='', decision='',
                            refund_amount=0, tailor_amount=0) if dispute else None
        rating = next(iter(db.all('order_ratings', order_id=o['id'])), None)
        d['order_rating'] = {'score': rating['score'], 'comment': rating['comment']} if rating else None
    return d


APPROVAL_FA = {'pending': 'در انتظار', 'approved': 'تایید شده', 'rejected': 'رد شده', 'requested': 'درخواست شده',
               'in_progress': 'در حال انجام', 'ready': 'آماده', 'resolved': 'حل شده', 'open': 'باز'}


def order_for(req, oid):
    o = db.get('orders', oid, 'سفارش')
    if req.user['id'] not in (o['customer_id'], o['tailor_id']):
        fail(403, 'شما به این سفارش دسترسی ندارید')
    return o


def as_customer(req, o):
    if req.user['id'] != o['customer_id']:
        fail(403, 'این اقدام فقط برای مشتری سفارش است')


def as_tailor(req, o):
    if req.user['id'] != o['tailor_id']:
        fail(403, 'این اقدام فقط برای خیاط سفارش است')


def create_order(req, customer, tailor_id=0, **extra):
    b = req
    measurements = b.get('measurements', default={})
    if isinstance(measurements, str):
        try:
            measurements = json.loads(measurements or '{}')
        except ValueError:
            measurements = {}
    tailor = None
    if tailor_id:
        tailor = db.get('users', tailor_id, 'خیاط')
        if tailor['id'] == customer['id']:
            fail(400, 'نمی‌توانید برای خودتان سفارش ثبت کنید')
    images = [save_media(p, 'orders') for key in ('images', 'reference_images', 'image') for p in b.files.get(key, [])]
    addr = db.find('addresses', b.int('address', 'address_id'))
    o = db.new('orders', customer_id=customer['id'], tailor_id=tailor['id'] if tailor else None,
               title=extra.get('title') or b.text('title') or b.text('clothing_type') or 'سفارش دوخت',
               clothing_type=b.text('clothing_type'), fabric_type=b.text('fabric_type'),
               description=extra.get('description') or b.text('description', 'model_description'),
               design_details=b.text('design_details'), materials_provider=b.text('materials_provider', default='customer'),
               measurements=measurements if isinstance(measurements, dict) else {},
               suggested_price=b.money('suggested_price', 'budget', 'price'),
               suggested_days=extra.get('days') or b.int('suggested_days', 'days', default=PROGRESS_DEFAULT_DAYS),
               final_price=None, final_days=0, offer_price=0, offer_days=0, is_paid=False, escrow_held=0,
               status='pending' if tailor else 'open', current_stage='request', deadline_ms=0,
               city=b.text('city') or (addr['city'] if addr else customer['city']),
               province=b.text('province') or (addr['province'] if addr else customer['province']),
               tracking_code='', images=images, address_id=addr['id'] if addr else None,
               address_text=addr['address'] if addr else '', product_id=extra.get('product_id'), code='')
    o['code'] = 'NZ-%d' % (1000 + o['id'])
    event(o, customer, 'request', 'ثبت سفارش', f"سفارش جدید «{o['title']}» ثبت شد", notify_other=bool(tailor),
          kind='CREATED')
    return o


def pay_order(o, payer, via_gateway=None):
    amount = order_price(o)
    if o['is_paid']:
        fail(400, 'این سفارش قبلاً پرداخت شده است')
    if not via_gateway:
        move(payer, -amount, 'escrow_hold', f"پرداخت امانی سفارش {o['code']}", o['id'])
    o['is_paid'], o['escrow_held'] = True, amount
    if o['status'] == 'accepted':
        set_status(o, 'in_progress', 'agreement_deposit')
    touch(o)
    event(o, payer, 'agreement_deposit', 'پرداخت امانی', f'مبلغ {amount} ریال به صورت امانی نگه داشته شد',
          ntype='escrow', kind='PAYMENT_COMPLETED')


def release_escrow(o, actor):
    tailor = db.find('users', o['tailor_id'])
    if o['escrow_held'] and tailor:
        move(tailor, o['escrow_held'], 'escrow_release', f"آزادسازی وجه سفارش {o['code']}", o['id'])
    o['escrow_held'] = 0
    set_status(o, 'completed', 'completed')
    event(o, actor, 'completed', 'تکمیل سفارش', 'تحویل تایید شد و وجه به خیاط واریز شد', status_key='confirmed',
          kind='CONFIRMED')


# ── shop ────────────────────────────────────────────────────────────────────
STORE_FA = {'registered': 'ثبت سفارش', 'paid': 'پرداخت شده', 'processing': 'در حال آماده‌سازی',
            'shipped': 'ارسال شده', 'delivered': 'تحویل شده', 'completed': 'تکمیل شده', 'cancelled': 'لغو شده'}


def store_order_json(s, viewer=None):
    customer, seller = db.find('users', s['customer_id']), db.find('users', s['seller_id'])
    addr = db.find('addresses', s['address_id']) if s['address_id'] else None
    return {
        'id': s['id'], 'code': s['code'], 'order_group_code': s['group_code'], 'customer': user_brief(customer, viewer),
        'seller': user_brief(seller, viewer), 'items': [dict(it, price=shown(it['price'])) for it in s['items']],
        'total': shown(s['total']), 'total_amount': shown(s['total']), 'shipping_cost': shown(s['shipping_cost']),
        'vendor_payout_amount': shown(s['total'] - s['shipping_cost']),
        'escrow_held': s['escrow_held'], 'status': s['status'], 'status_display': STORE_FA.get(s['status'], s['status']),
        'is_paid': s['is_paid'], 'tracking_code': s['tracking_code'], 'address_snapshot': s['address_snapshot'],
        'address_detail': address_json(addr) if addr else None, 'customer_confirmed': s['customer_confirmed'],
        'ref_id': s['ref_id'], 'my_role': 'seller' if viewer and viewer['id'] == s['seller_id'] else 'customer',
        'created_at': s['created_at'], 'updated_at': s['updated_at'],
    }


def create_store_orders(req, user):
    items = req.get('items', default=[])
    if isinstance(items, str):
        items = json.loads(items or '[]')
    if not items:
        fail(400, 'سبد خرید خالی است')
    addr = db.find('addresses', req.int('address_id', 'address'))
    if addr and addr['user_id'] != user['id']:
        fail(403, 'این آدرس متعلق به شما نیست')
    inline = ', '.join(x for x in (req.text('recipient_name'), req.text('phone'), req.text('city'),
                                   req.text('shipping_address', 'address'), req.text('postal_code')) if x)
    lines = []
    for it in items:
        p = db.get('products', to_int(it.get('product_id', it.get('product'))), 'محصول')
        qty = max(1, to_int(it.get('quantity'), 1))
        if not p['is_active']:
            fail(400, f"محصول «{p['title']}» فعال نیست")
        if p['seller_id'] == user['id']:
            fail(400, 'خرید محصول خودتان ممکن نیست')
        if p['stock'] < qty:
            fail(400, f"موجودی «{p['title']}» کافی نیست")
        lines.append((p, qty))
    group = 'G%d' % now_ms()
    orders = {}
    for p, qty in lines:
        p['stock'] -= qty
        s = orders.get(p['seller_id'])
        if s is None:
            s = orders[p['seller_id']] = db.new(
                'store_orders', customer_id=user['id'], seller_id=p['seller_id'], items=[], total=0,
                shipping_cost=0, escrow_held=False, status='registered', is_paid=False, tracking_code='',
                address_id=addr['id'] if addr else None, customer_confirmed=False, ref_id='', group_code=group,
                address_snapshot=', '.join(x for x in (addr['province'], addr['city'], addr['address'],
                                                       addr['postal_code']) if x) if addr else inline, code='')
            s['code'] = 'SP-%d' % (1000 + s['id'])
        s['items'].append({'id': len(s['items']) + 1, 'product': p['id'], 'product_title': p['title'],
                           'product_image': p['image'], 'quantity': qty, 'price': p['price']})
        s['total'] += p['price'] * qty
    for s in orders.values():
        notify(s['seller_id'], 'store_order', 'سفارش فروشگاه جدید', f"سفارش {s['code']} ثبت شد", user,
               store_order_id=s['id'])
    return list(orders.values())


def pay_store_order(s, payer, via_gateway=False):
    if s['is_paid']:
        fail(400, 'این سفارش قبلاً پرداخت شده است')
    if s['status'] == 'cancelled':
        fail(400, 'سفارش لغو شده است')
    if not via_gateway:
        move(payer, -s['total'], 'payment', f"پرداخت سفارش فروشگاه {s['code']}")
    s['is_paid'], s['escrow_held'], s['status'] = True, True, 'paid'
    s['ref_id'] = secrets.token_hex(5).upper()
    touch(s)
    notify(s['seller_id'], 'store_order', 'سفارش پرداخت شد', f"سفارش {s['code']} پرداخت شد", payer,
           store_order_id=s['id'])


def checkout_payment(req, user, orders, method):
    total = sum(s['total'] for s in orders)
    out = {'status': 'success', 'orders': [store_order_json(s, user) for s in orders], 'id': orders[0]['id'],
           'order_group_code': orders[0]['group_code'], 'total': shown(total)}
    if method == 'wallet':
        if user['balance'] < total:
            for s in orders:
                for it in s['items']:
                    db.get('products', it['product'])['stock'] += it['quantity']
                s['deleted'] = True
            fail(400, 'موجودی کیف پول کافی نیست')
        for s in orders:
            pay_store_order(s, user)
        out['orders'] = [store_order_json(s, user) for s in orders]
        out['is_paid'] = True
    elif method:  # 'gateway' or 'online'
        out.update(start_payment(req, user, 'store', total, [s['id'] for s in orders],
                                 f"خرید فروشگاه {out['order_group_code']}"))
    return out


def cancel_store_order(s, actor):
    if s['status'] in ('shipped', 'delivered', 'completed', 'cancelled'):
        fail(400, 'این سفارش قابل لغو نیست')
    for it in s['items']:
        p = db.find('products', it['product'])
        if p:
            p['stock'] += it['quantity']
    if s['is_paid']:
        move(db.get('users', s['customer_id']), s['total'], 'refund', f"بازگشت وجه سفارش {s['code']}")
        s['escrow_held'] = False
    s['status'] = 'cancelled'
    touch(s)
    other = s['seller_id'] if actor['id'] == s['customer_id'] else s['customer_id']
    notify(other, 'store_order', 'سفارش لغو شد', f"سفارش {s['code']} لغو شد", actor, store_order_id=s['id'])


def release_store_order(s, actor):
    if s['escrow_held']:
        seller = db.get('users', s['seller_id'])
        move(seller, s['total'] - s['shipping_cost'], 'sale', f"فروش سفارش {s['code']}")
        for it in s['items']:
            p = db.find('products', it['product'])
            if p:
                p['sales_count'] += it['quantity']
    s['escrow_held'], s['customer_confirmed'], s['status'] = False, True, 'delivered'
    touch(s)
    notify(s['seller_id'], 'store_order', 'تحویل تایید شد', f"مشتری تحویل سفارش {s['code']} را تایید کرد", actor,
           store_order_id=s['id'])


# ── premium ─────────────────────────────────────────────────────────────────
PLANS = {
    'monthly': {'id': 'monthly', 'title': 'یک ماهه', 'duration_days': 30, 'price_rial': 990_000},
    'quarterly': {'id': 'quarterly', 'title': 'سه ماهه', 'duration_days': 90, 'price_rial': 2_490_000},
    'yearly': {'id': 'yearly', 'title': 'یک ساله', 'duration_days': 365, 'price_rial': 7_990_000},
}
BENEFITS = [{'icon': 'badge', 'title': 'نشان ویژه', 'desc': 'نشان کاربر ویژه کنار نام شما'},
            {'icon': 'ads', 'title': 'نمایش بیشتر', 'desc': 'نمایش بیشتر پست‌ها و محصولات'},
            {'icon': 'support', 'title': 'پشتیبانی ویژه', 'desc': 'پاسخ سریع‌تر تیکت‌ها'}]


def plan_json(p):
    months = p['duration_days'] / 30
    base = PLANS['monthly']['price_rial'] * months
    off = round(100 - p['price_rial'] * 100 / base)
    return dict(p, price_toman=p['price_rial'] // 10, monthly_equivalent=int(p['price_rial'] / months) // 10,
                discount_label=f'{off}٪ تخفیف' if off > 0 else '', featured=p['id'] == 'quarterly')


def premium_state(u):
    left = 0
    if is_premium(u):
        left = max(1, round((ms_of(u['premium_until']) - time.time() * 1000) / 86400000))
    return {'is_active': is_premium(u), 'is_premium': is_premium(u), 'remaining_days': left,
            'premium_until': u['premium_until'], 'wallet_balance': shown(u['balance'])}


def grant_premium(u, plan):
    start = ms_of(u['premium_until']) if is_premium(u) else now_ms()
    u['premium_until'] = iso(start + plan['duration_days'] * 86400000)
    notify(u['id'], 'premium', 'اشتراک ویژه فعال شد', f"اشتراک {plan['title']} فعال شد")


# ── chat ────────────────────────────────────────────────────────────────────
def room_for(req, rid):
    r = db.get('rooms', rid, 'گفتگو')
    if req.user['id'] not in r['members']:
        fail(403, 'شما عضو این گفتگو نیستید')
    return r


def visible_messages(r, viewer):
    return [m for m in db.all('messages', room_id=r['id']) if viewer['id'] not in m['hidden_for']]


def room_json(r, viewer):
    other = db.find('users', next((m for m in r['members'] if m != viewer['id']), viewer['id']))
    msgs = visible_messages(r, viewer)
    last = msgs[-1] if msgs else None
    unread = sum(1 for m in msgs if m['sender_id'] != viewer['id'] and not m['is_read'])
    brief = user_brief(other, viewer) if other else None
    last_text = '' if not last else 'این پیام حذف شده است' if last['erased'] else last['text'] or last['file_name'] or 'فایل'
    return {
        'id': r['id'], 'other_user': brief, 'partner': brief, 'participants': [user_brief(db.find('users', m), viewer)
                                                                             for m in r['members']],
        'other_id': other['id'] if other else 0, 'other_username': other['username'] if other else '',
        'other_full_name': display_name(other) if other else '', 'other_avatar': other['avatar'] if other else '',
        'is_verified': bool(brief and brief['is_verified']), 'is_tailor': bool(other and other['user_type'] == 'tailor'),
        'is_group': False, 'is_online': bool(brief and brief['is_online']),
        'last_seen_at': iso(int(other['last_seen'] * 1000)) if other and other['last_seen'] else '',
        'last_message': last_text, 'last_message_time': last['created_at'] if last else r['updated_at'],
        'last_message_is_mine': bool(last and last['sender_id'] == viewer['id']),
        'unread': unread, 'unread_count': unread, 'badge_type': brief['badge_type'] if brief else '',
        'created_at': r['created_at'], 'updated_at': r['updated_at'],
    }


def message_json(m, viewer=None):
    sender = db.find('users', m['sender_id'])
    reply = db.find('messages', m['reply_to']) if m['reply_to'] else None
    reply_details = None
    if reply:
        rs = db.find('users', reply['sender_id'])
        reply_details = {'id': reply['id'], 'text': reply['text'], 'sender_username': rs['username'] if rs else '',
                         'sender_name': display_name(rs) if rs else '',
                         'sender': {'id': rs['id'], 'username': rs['username'], 'business_name': rs['business_name']}
                         if rs else None}
    deleted = m['erased']
    return {
        'id': m['id'], 'chat_room': m['room_id'], 'room': m['room_id'], 'chat_room_id': m['room_id'],
        'sender': user_brief(sender, viewer), 'sender_id': m['sender_id'],
        'sender_username': sender['username'] if sender else '', 'sender_name': display_name(sender) if sender else '',
        'text': '' if deleted else m['text'], 'file_url': '' if deleted else m['file'], 'file': '' if deleted else m['file'],
        'file_type': m['file_type'], 'file_name': m['file_name'], 'file_size': m['file_size'],
        'duration_sec': 0, 'client_uuid': m['client_uuid'], 'reply_to': m['reply_to'],
        'reply_to_details': reply_details, 'is_read': m['is_read'], 'read_at': m['read_at'],
        'delivered_at': m['delivered_at'], 'edited': m['edited'], 'deleted': deleted,
        'is_mine': viewer is not None and viewer['id'] == m['sender_id'],
        'is_me': viewer is not None and viewer['id'] == m['sender_id'], 'created_at': m['created_at'],
    }


def open_room(a, b):
    for r in db.all('rooms'):
        if set(r['members']) == {a['id'], b['id']}:
            return r
    return db.new('rooms', members=[a['id'], b['id']], hidden_for=set())


# ── tailoring marketplace ───────────────────────────────────────────────────
AGREEMENT_STAGES = ['scope_of_work', 'technical_specs', 'financial_terms', 'timeline_milestones',
                    'shipping_and_terms', 'final_signoff']
REQ_FA = {'open': 'باز', 'awarded': 'واگذار شده', 'closed': 'بسته', 'submitted': 'ارسال شده',
          'rejected': 'رد شده', 'active': 'در حال مذاکره', 'draft': 'پیش‌نویس', 'signed': 'امضا شده',
          'crystallized': 'تبدیل به سفارش'}


def person(u):
    return {'id': u['id'], 'username': u['username'], 'display_name': display_name(u), 'avatar_url': u['avatar'],
            'is_tailor_verified': u['is_tailor_verified'], 'rating': user_json(u)['rating']} if u else None


def request_json(r, viewer=None):
    return {
        'id': r['id'], 'code': r['code'], 'title': r['title'], 'description': r['description'],
        'budget_min': r['budget_min'], 'budget_max': r['budget_max'], 'deadline_days': r['deadline_days'],
        'province': r['province'], 'city': r['city'], 'status': r['status'],
        'status_display': REQ_FA.get(r['status'], r['status']), 'request_type': r['order_type_name'] or 'سفارش دوخت',
        'order_type': {'id': r['order_type'], 'name': r['order_type_name']} if r['order_type'] else None,
        'proposals_count': len(db.all('proposals', request_id=r['id'])), 'customer': person(db.find('users', r['customer_id'])),
        'cover_image': r['attachments'][0] if r['attachments'] else '', 'attachments': r['attachments'],
        'is_mine': viewer is not None and viewer['id'] == r['customer_id'], 'created_at': r['created_at'],
    }


def proposal_json(p):
    req = db.find('tailoring_requests', p['request_id'])
    neg = next(iter(db.all('negotiations', proposal_id=p['id'])), None)
    return {
        'id': p['id'], 'request': p['request_id'], 'request_title': req['title'] if req else '',
        'tailor': person(db.find('users', p['tailor_id'])), 'proposed_price': p['proposed_price'],
        'proposed_days': p['proposed_days'], 'cover_letter': p['cover_letter'], 'status': p['status'],
        'status_display': REQ_FA.get(p['status'], p['status']), 'revision_number': p['revision_number'],
        'negotiation_id': neg['id'] if neg else 0, 'created_at': p['created_at'],
    }


def neg_message_json(m):
    s = db.find('users', m['sender_id'])
    return {'id': m['id'], 'sender': {'id': s['id'], 'username': s['username'], 'display_name': display_name(s)} if s else None,
            'message_type': m['message_type'], 'body': m['body'], 'proposed_terms': m['proposed_terms'],
            'attachment_url': '', 'created_at': m['created_at']}


def negotiation_json(n):
    msgs = db.all('neg_messages', negotiation_id=n['id'])
    with_terms = [m for m in msgs if m['proposed_terms']]
    req = db.find('tailoring_requests', n['request_id'])
    return {'id': n['id'], 'request': n['request_id'], 'proposal': n['proposal_id'],
            'request_title': req['title'] if req else '', 'customer': person(db.find('users', n['customer_id'])),
            'tailor': person(db.find('users', n['tailor_id'])), 'status': n['status'],
            'last_message': neg_message_json(with_terms[-1] if with_terms else msgs[-1]) if msgs else None,
            'created_at': n['created_at'], 'updated_at': n['updated_at']}


def agreement_json(a):
    req = db.find('tailoring_requests', a['request_id'])
    return {'id': a['id'], 'request': a['request_id'], 'proposal': a['proposal_id'],
            'request_title': req['title'] if req else '', 'title': req['title'] if req else '',
            'final_price': a['final_price'], 'final_days': a['final_days'], 'status': a['status'],
            'status_display': REQ_FA.get(a['status'], a['status']), 'order_id': a['order_id'],
            'financial_terms': {'deposit_amount': a['final_price'], 'escrow': True},
            'stages': [{'key': k, 'customer_approved': k in a['customer_approved'],
                        'tailor_approved': k in a['tailor_approved']} for k in AGREEMENT_STAGES],
            'customer': person(db.find('users', a['customer_id'])), 'tailor': person(db.find('users', a['tailor_id'])),
            'created_at': a['created_at']}


def proposal_parties(req, proposal_id):
    p = db.get('proposals', proposal_id, 'پیشنهاد')
    r = db.get('tailoring_requests', p['request_id'], 'درخواست')
    if req.user['id'] not in (p['tailor_id'], r['customer_id']):
        fail(403, 'شما طرف این پیشنهاد نیستید')
    return p, r


def ticket_json(t):
    def author(u):
        return {'id': u['id'], 'username': u['username'], 'full_name': display_name(u)} if u else None
    return {'id': t['id'], 'title': t['title'], 'subject': t['title'], 'content': t['content'], 'message': t['content'],
            'category': t['category'], 'priority': t['priority'], 'status': t['status'],
            'status_display': 'بسته' if t['status'] == 'closed' else 'باز',
            'replies': [{'id': r['id'], 'author': author(db.find('users', r['author_id'])), 'is_admin': False,
                         'content': r['content'], 'created_at': r['created_at']}
                        for r in db.all('ticket_replies', ticket_id=t['id'])],
            'created_at': t['created_at'], 'updated_at': t['updated_at']}


# ═════════════════════════════ endpoints ═════════════════════════════════════
# ── auth ────────────────────────────────────────────────────────────────────
def user_by_phone(phone):
    return next((u for u in db.all('users') if u['phone'] == phone), None)


def new_user(phone, username, business_name='', first_name='', last_name='', province='', city=''):
    return db.new('users', phone=phone, username=username, business_name=business_name, first_name=first_name,
                  last_name=last_name, province=province, city=city, bio='', avatar='', user_type='customer',
                  is_tailor_verified=False, is_seller_verified=False, verification_status='unverified',
                  rejection_reason='', premium_until='', two_factor_enabled=False, two_factor_code='', password='',
                  balance=0, national_code='', national_address='', profile_visibility='everyone',
                  bio_visibility='everyone', phone_visibility='nobody', show_real_name=False, is_private=False,
                  last_seen=0.0, following=set(), prefs={}, push_tokens=set(), skills=[])


def check_username(name, me=None):
    if not re.fullmatch(r'[\w.-]{3,30}', name or '') or name[0].isdigit():
        fail(400, 'نام کاربری باید ۳ تا ۳۰ حرف، عدد، نقطه، خط تیره یا زیرخط باشد و با عدد شروع نشود')
    if any(u['username'].lower() == name.lower() and u is not me for u in db.all('users')):
        fail(400, 'این نام کاربری قبلاً ثبت شده است')


@route('POST', 'auth/otp/send/', auth=False)
@route('POST', 'auth/send-otp/', auth=False)
def otp_send(req):
    phone = normalize_phone(req.text('phone', 'phone_number'))
    if not valid_phone(phone):
        fail(400, 'شماره موبایل نامعتبر است')
    user = user_by_phone(phone)
    new_otp(phone, 'login', user['id'] if user else None)
    return {'detail': 'کد تایید ارسال شد', 'message': 'کد تایید ارسال شد', 'phone': phone,
            'is_new_user': user is None, 'expires_in': OTP_TTL}


@route('POST', 'auth/otp/verify/', auth=False)
@route('POST', 'auth/verify-otp/', auth=False)
def otp_verify(req):
    phone = normalize_phone(req.text('phone', 'phone_number'))
    check_otp(phone, req.text('code'), 'login')
    user = user_by_phone(phone)
    if user is None:
        token = secrets.token_hex(16)
        PENDING_REG[token] = phone
        return {'is_new': True, 'register_token': token, 'phone': phone, 'requires_2fa': False}
    if user['two_factor_enabled']:
        token = secrets.token_hex(16)
        TWOFA[token] = user['id']
        return {'requires_2fa': True, 'twofa_token': token, 'is_new': False}
    return session(user)


@route('POST', 'auth/otp/register/', auth=False)
@route('POST', 'auth/register-with-otp/', auth=False)
def otp_register(req):
    phone = PENDING_REG.get(req.text('register_token'))
    if not phone:
        fail(400, 'توکن ثبت‌نام نامعتبر یا منقضی شده است')
    username = req.text('username').lstrip('@')
    check_username(username)
    if user_by_phone(phone):
        fail(400, 'این شماره قبلاً ثبت شده است')
    del PENDING_REG[req.text('register_token')]
    user = new_user(phone, username, req.text('business_name'), req.text('first_name'), req.text('last_name'),
                    req.text('province'), req.text('city'))
    return 201, session(user, is_new=True)


@route('POST', 'auth/2fa/verify/', auth=False)
@route('POST', 'auth/verify-2fa/', auth=False)
def twofa_verify(req):
    uid = TWOFA.get(req.text('twofa_token'))
    user = db.find('users', uid) if uid else None
    if not user:
        fail(400, 'نشست ورود دومرحله‌ای منقضی شده است؛ دوباره وارد شوید')
    if req.text('code') != user['two_factor_code']:
        fail(400, 'رمز دومرحله‌ای نادرست است')
    del TWOFA[req.text('twofa_token')]
    return session(user)


@route('POST', 'auth/token/refresh/', auth=False)
def token_refresh(req):
    refresh = req.text('refresh')
    user = db.find('users', REFRESH.get(refresh))
    if not user:
        fail(401, 'توکن بازیابی نامعتبر یا منقضی شده است')
    access = secrets.token_hex(20)
    TOKENS[access] = (user['id'], time.time() + ACCESS_TTL)
    return {'access': access, 'refresh': refresh}


@route('POST', 'auth/logout-all/')
def logout_all(req):
    uid = req.user['id']
    for table in (TOKENS, REFRESH):
        for k in [k for k, v in table.items() if (v[0] if isinstance(v, tuple) else v) == uid]:
            del table[k]
    return {'detail': 'از همه دستگاه‌ها خارج شدید'}


# ── users / profile / account ───────────────────────────────────────────────
def find_user(ident):
    ident = str(ident).strip().lstrip('@')
    u = next((x for x in db.all('users') if x['username'].lower() == ident.lower()), None)
    if u is None and ident.isdigit():
        u = db.find('users', ident)
    if u is None:
        fail(404, 'کاربر یافت نشد')
    return u


PROFILE_TEXT = ('business_name', 'first_name', 'last_name', 'bio', 'city', 'province', 'profile_visibility',
                'bio_visibility', 'phone_visibility', 'national_code', 'national_address')


@route('GET', 'users/me/')
def me_get(req):
    return user_json(req.user, req.user)


@route('PATCH POST', 'users/me/')
def me_update(req):
    u = req.user
    if 'username' in req.body:
        name = req.text('username').lstrip('@')
        check_username(name, u)
        u['username'] = name
    for key in PROFILE_TEXT:
        if key in req.body:
            u[key] = req.text(key)
    for key in ('show_real_name', 'is_private'):
        if key in req.body:
            u[key] = req.bool(key)
    if 'skills' in req.body:
        u['skills'] = [s.strip() for s in re.split(r'[,،]', req.text('skills')) if s.strip()]
    if req.get('new_password') is not None:
        if u['password'] and req.text('old_password') != u['password']:
            fail(400, 'رمز عبور فعلی نادرست است')
        u['password'] = req.text('new_password')
    if 'two_factor_code' in req.body:
        u['two_factor_code'] = req.text('two_factor_code')
    if 'two_factor_enabled' in req.body:
        enable = req.bool('two_factor_enabled')
        if enable and not u['two_factor_code']:
            fail(400, 'برای فعال‌سازی ورود دومرحله‌ای یک رمز وارد کنید')
        u['two_factor_enabled'] = enable
    if req.file('avatar'):
        u['avatar'] = save_media(req.file('avatar'), 'avatars')
    if req.file('national_card_image') or ('national_code' in req.body and u['verification_status'] != 'verified'):
        if req.file('national_card_image'):
            u['national_card_image'] = save_media(req.file('national_card_image'), 'kyc')
        u['verification_status'] = 'pending'
    touch(u)
    return user_json(u, u)


@route('GET', 'users/by_username/<username>/', auth=False)
def by_username(req, username):
    u = find_user(username)
    v = req.user
    ratings = sorted(ratings_of(u), key=lambda r: r['created_at'], reverse=True)[:10]
    data = user_json(u, v)
    posts = [post_json(p, v) for p in reversed(db.all('posts', author_id=u['id']))]
    products = [product_json(p, v) for p in reversed(db.all('products', seller_id=u['id'])) if p['is_active']]
    stories = [story_json(s, v) for s in live_stories() if s['author_id'] == u['id']]
    return {
        'user': data, 'is_following': data['is_following'], 'is_me': v is not None and v['id'] == u['id'],
        'stats': {'followers': data['followers_count'], 'following': data['following_count'],
                  'posts': data['total_posts'], 'products': data['total_products'], 'rating': data['rating'],
                  'ratings_count': data['ratings_count'], 'completed_orders': data['completed_orders'],
                  'active_orders': data['active_orders'], 'total_orders': data['total_orders']},
        'posts': posts, 'recent_posts': posts[:9], 'products': products, 'stories': stories,
        'recent_ratings': [rating_json(r) for r in ratings],
    }


@route('GET', 'users/<uid>/', auth=False)
def user_get(req, uid):
    return user_json(db.get('users', uid, 'کاربر'), req.user)


@route('POST', 'users/<username>/toggle_follow/')
def toggle_follow(req, username):
    target = find_user(username)
    me = req.user
    if target['id'] == me['id']:
        fail(400, 'نمی‌توانید خودتان را دنبال کنید')
    if target['id'] in me['following']:
        me['following'].discard(target['id'])
        following = False
    else:
        me['following'].add(target['id'])
        following = True
        notify(target['id'], 'follow', 'دنبال‌کننده جدید', f"{display_name(me)} شما را دنبال کرد", me)
    return {'following': following, 'is_following': following, 'followers_count': len(followers_of(target)),
            'status': 'followed' if following else 'unfollowed'}


@route('GET', 'users/<uid>/followers/', auth=False)
def followers(req, uid):
    u = db.get('users', uid, 'کاربر')
    return page(req, [user_json(x, req.user) for x in followers_of(u)])


@route('GET', 'users/<uid>/following/', auth=False)
def following(req, uid):
    u = db.get('users', uid, 'کاربر')
    return page(req, [user_json(x, req.user) for x in (db.find('users', i) for i in sorted(u['following'])) if x])


@route('GET', 'users/', auth=False)
def users_list(req):
    people = [u for u in db.all('users') if not req.user or u['id'] != req.user['id']]
    if req.q.get('verified') == '1':
        people = [u for u in people if u['is_tailor_verified'] or u['is_seller_verified']]
    term = req.q.get('search', req.q.get('q', '')).strip().lower()
    if term:
        people = [u for u in people if term in (u['username'] + ' ' + display_name(u)).lower()]
    if req.q.get('suggested') == '1' and req.user:
        people = [u for u in people if u['id'] not in req.user['following']]
        people.sort(key=lambda u: -len(followers_of(u)))
    return page(req, [user_json(u, req.user) for u in people])


@route('POST', 'users/heartbeat/')
def heartbeat(req):
    return {'ok': True, 'server_time': now_iso(), 'is_online': True}


@route('POST', 'users/change_phone/')
def change_phone(req):
    phone = normalize_phone(req.text('phone_number', 'phone'))
    if not valid_phone(phone):
        fail(400, 'شماره موبایل نامعتبر است')
    if user_by_phone(phone):
        fail(400, 'این شماره قبلاً ثبت شده است')
    new_otp(phone, 'change_phone', req.user['id'])
    return {'detail': 'کد تایید به شماره جدید ارسال شد', 'phone': phone}


@route('POST', 'users/verify_phone/')
def verify_phone(req):
    phone = normalize_phone(req.text('phone', 'phone_number'))
    check_otp(phone, req.text('code'), 'change_phone', req.user['id'])
    req.user['phone'] = phone
    touch(req.user)
    return {'detail': 'شماره موبایل تغییر کرد', 'phone': phone, 'user': user_json(req.user, req.user)}


@route('POST', 'users/request_delete_account/')
def request_delete(req):
    new_otp(req.user['phone'], 'delete_account', req.user['id'])
    return {'detail': 'کد تایید حذف حساب ارسال شد', 'phone': req.user['phone']}


@route('POST', 'users/delete_account/')
def delete_account(req):
    u = req.user
    check_otp(u['phone'], req.text('code'), 'delete_account', u['id'])
    u['deleted'] = True
    u['delete_reason'] = req.text('reason')
    logout_all(req)
    return {'detail': 'حساب کاربری حذف شد'}


def tailor_json(u, viewer):
    d = user_json(u, viewer)
    d['tailor_id'] = u['id']
    return d


@route('GET', 'tailors/', auth=False)
def tailors(req):
    people = [u for u in db.all('users') if u['user_type'] == 'tailor' or u['is_tailor_verified']]
    if req.q.get('verified') == '1':
        people = [u for u in people if u['is_tailor_verified']]
    city = req.q.get('city', '').strip()
    if city:
        people = [u for u in people if city in (u['city'], u['province'])]
    term = req.q.get('q', '').strip().lower()
    if term:
        people = [u for u in people if term in ' '.join((u['username'], display_name(u), u['bio'], ' '.join(u['skills']))).lower()]
    people.sort(key=lambda u: -user_json(u)['rating'])
    return page(req, [tailor_json(u, req.user) for u in people], 50)


@route('GET', 'search/', auth=False)
def search(req):
    term = req.q.get('q', '').strip().lower()
    if not term:
        return {'query': '', 'users': [], 'tailors': [], 'posts': [], 'products': [], 'open_orders': []}
    v = req.user
    people = [u for u in db.all('users') if term in (u['username'] + ' ' + display_name(u) + ' ' + u['city']).lower()]
    return {
        'query': term,
        'users': [user_json(u, v) for u in people if u['user_type'] != 'tailor'][:20],
        'tailors': [tailor_json(u, v) for u in people if u['user_type'] == 'tailor' or u['is_tailor_verified']][:20],
        'posts': [post_json(p, v) for p in reversed(db.all('posts'))
                  if term in (p['caption'] + ' ' + p['category'] + ' ' + p['location']).lower()][:30],
        'products': [product_json(p, v) for p in db.all('products')
                     if p['is_active'] and term in (p['title'] + ' ' + p['description'] + ' ' + p['category']).lower()][:30],
        'open_orders': [order_json(o, v) for o in db.all('orders', status='open')
                        if term in (o['title'] + ' ' + o['clothing_type'] + ' ' + o['description'] + ' ' + o['city']).lower()][:30],
    }


@route('GET', 'verification/request/')
def verification_get(req):
    u = req.user
    last = next(iter(reversed(db.all('verifications', user_id=u['id']))), None)
    return {'status': u['verification_status'], 'verification_status': u['verification_status'],
            'rejection_reason': u['rejection_reason'], 'verification_type': last['verification_type'] if last else '',
            'submitted_at': last['created_at'] if last else '', 'request': last and {
                k: v for k, v in last.items() if k != 'files'}, 'has_request': last is not None}


@route('POST', 'verification/request/')
def verification_submit(req):
    u = req.user
    if u['verification_status'] == 'pending' and db.all('verifications', user_id=u['id']):
        fail(400, 'درخواست احراز هویت شما در حال بررسی است')
    files = {k: [save_media(p, 'kyc') for p in parts] for k, parts in req.files.items()}
    kind = req.text('verification_type', 'type', default='tailor')
    v = db.new('verifications', user_id=u['id'], verification_type=kind, status='pending', files=files,
               fields={k: str(x) for k, x in req.body.items()})
    u['verification_status'] = 'pending'
    if kind in ('tailor', 'seller'):
        u['user_type'] = kind if kind == 'tailor' or u['user_type'] != 'tailor' else u['user_type']
    for key in ('first_name', 'last_name', 'business_name'):
        if req.text(key):
            u[key] = req.text(key)
    if req.text('specialization_text'):
        u['skills'] = [s.strip() for s in re.split(r'[,،]', req.text('specialization_text')) if s.strip()]
    if req.text('national_id'):
        u['national_code'] = req.text('national_id')
    return 201, {'status': 'pending', 'detail': 'درخواست احراز هویت ثبت شد و در انتظار بررسی است', 'id': v['id'],
                 'verification_status': 'pending'}


@route('GET', 'user-addresses/')
def addresses(req):
    return page(req, [address_json(a) for a in db.all('addresses', user_id=req.user['id'])], 100)


def address_fields(req, a):
    for key in ('title', 'recipient_name', 'phone', 'province', 'city', 'address', 'postal_code', 'landline'):
        if key in req.body:
            a[key] = req.text(key)
    if 'is_default' in req.body and req.bool('is_default'):
        for other in db.all('addresses', user_id=a['user_id']):
            other['is_default'] = False
        a['is_default'] = True
    return touch(a)


@route('POST', 'user-addresses/')
def address_add(req):
    if not req.text('address'):
        fail(400, 'نشانی را وارد کنید')
    mine = db.all('addresses', user_id=req.user['id'])
    a = db.new('addresses', user_id=req.user['id'], title='آدرس', recipient_name='', phone='', province='', city='',
               address='', postal_code='', landline='', is_default=not mine)
    return 201, address_json(address_fields(req, a))


def own(row, user, what='مورد'):
    if row['user_id'] != user['id']:
        fail(404, f'{what} یافت نشد')
    return row


@route('PATCH', 'user-addresses/<aid>/')
def address_edit(req, aid):
    return address_json(address_fields(req, own(db.get('addresses', aid, 'آدرس'), req.user, 'آدرس')))


@route('DELETE', 'user-addresses/<aid>/')
def address_delete(req, aid):
    own(db.get('addresses', aid, 'آدرس'), req.user, 'آدرس')['deleted'] = True
    return {'status': 'deleted'}


@route('GET', 'measurements/')
def measurements(req):
    return page(req, [measurement_json(m) for m in db.all('measurements', user_id=req.user['id'])], 100)


def measurement_fields(req, m):
    if 'title' in req.body:
        m['title'] = req.text('title')
    for key in MEASURE_KEYS:
        if key in req.body:
            m[key] = float(req.get(key) or 0)
    return touch(m)


@route('POST', 'measurements/')
def measurement_add(req):
    m = db.new('measurements', user_id=req.user['id'], title='سایز استاندارد', **{k: 0.0 for k in MEASURE_KEYS})
    return 201, measurement_json(measurement_fields(req, m))


@route('PATCH', 'measurements/<mid>/')
def measurement_edit(req, mid):
    return measurement_json(measurement_fields(req, own(db.get('measurements', mid, 'اندازه'), req.user, 'اندازه')))


@route('DELETE', 'measurements/<mid>/')
def measurement_delete(req, mid):
    own(db.get('measurements', mid, 'اندازه'), req.user, 'اندازه')['deleted'] = True
    return {'status': 'deleted'}


PREF_DEFAULTS = {'notifications_orders': True, 'notifications_chat': True, 'notifications_bids': True,
                 'haptic_feedback': True, 'sound_enabled': True, 'autoplay_videos': True, 'save_to_gallery': False,
                 'chat_font_size': 14, 'language': 'fa', 'calendar_type': 'jalali', 'tailor_accepting_orders': True,
                 'tailor_avg_lead_days': 14, 'tailor_deposit_percent': 50, 'privacy_last_seen': 'everyone',
                 'privacy_phone': 'nobody'}


@route('GET', 'app/preferences/')
def prefs_get(req):
    return dict(PREF_DEFAULTS, **req.user['prefs'])


@route('PATCH', 'app/preferences/')
def prefs_set(req):
    for key, value in req.body.items():
        if key in PREF_DEFAULTS:
            default = PREF_DEFAULTS[key]
            req.user['prefs'][key] = to_bool(value) if isinstance(default, bool) else \
                to_int(value, default) if isinstance(default, int) else str(value)
    if 'privacy_phone' in req.user['prefs']:
        req.user['phone_visibility'] = req.user['prefs']['privacy_phone']
    return dict(PREF_DEFAULTS, **req.user['prefs'])


# ── feed / posts / stories / comments / uploads ─────────────────────────────
def live_stories():
    cutoff = iso(now_ms() - STORY_TTL * 1000)
    return [s for s in db.all('stories') if s['created_at'] > cutoff]


def visible_posts(req):
    posts = list(reversed(db.all('posts')))
    category = req.q.get('category', '').strip()
    if category and category not in ('همه', 'all'):
        posts = [p for p in posts if p['category'] == category]
    author = req.q.get('author', '').strip()
    if author:
        posts = [p for p in posts if str(p['author_id']) == author or
                 (db.find('users', p['author_id']) or {}).get('username') == author]
    return posts


def new_post(author, caption, category, location, accepts, media):
    p = db.new('posts', author_id=author['id'], caption=caption, category=category or 'dastdoz', location=location,
               accepts_similar_orders=accepts, media=media, likes=set(), saves=set(), slug='')
    p['slug'] = f"{p['id']}-{secrets.token_hex(3)}"
    return p


def media_entries(parts):
    return [{'id': i, 'url': save_media(part, 'posts'), 'is_video': is_video(part)} for i, part in enumerate(parts, 1)]


@route('GET', 'home/', auth=False)
def home(req):
    posts = [post_json(p, req.user) for p in visible_posts(req)]
    feed = page(req, posts)
    return {'stories': [story_json(s, req.user) for s in live_stories()], 'feed': feed, 'posts': feed['results'],
            'suggested_users': [user_json(u, req.user) for u in db.all('users')
                                if req.user and u['id'] != req.user['id'] and u['id'] not in req.user['following']][:10]}


@route('GET', 'home/super/', auth=False)
def home_super(req):
    feed = page(req, [post_json(p, req.user) for p in visible_posts(req)])
    stories = [story_json(s, req.user) for s in live_stories()] if feed['page'] == 1 else []
    return {'feed': feed, 'stories': stories, 'page': feed['page']}


@route('GET', 'posts/', auth=False)
def posts_list(req):
    return page(req, [post_json(p, req.user) for p in visible_posts(req)])


@route('POST', 'posts/')
def post_create(req):
    parts = req.files.get('media', []) + req.files.get('image', []) + req.files.get('video', [])
    if not parts:
        fail(400, 'حداقل یک تصویر یا ویدیو انتخاب کنید')
    p = new_post(req.user, req.text('caption'), req.text('category'), req.text('location'),
                 req.bool('accepts_similar_orders', default=True), media_entries(parts))
    return 201, post_json(p, req.user)


@route('GET', 'posts/by_slug/', auth=False)
def post_by_slug(req):
    slug = req.q.get('slug', '')
    p = next((p for p in db.all('posts') if p['slug'] == slug or str(p['id']) == slug), None)
    if not p:
        fail(404, 'پست یافت نشد')
    return post_json(p, req.user)


@route('GET', 'posts/discover/', auth=False)
def posts_discover(req):
    exclude = {to_int(x) for x in req.q.get('exclude', '').split(',') if x.strip()}
    posts = [p for p in db.all('posts') if p['id'] not in exclude and (not req.user or p['author_id'] != req.user['id'])]
    random.Random(req.q.get('seed', '0')).shuffle(posts)
    return page(req, [post_json(p, req.user) for p in posts], 18)


@route('GET', 'posts/<pid>/', auth=False)
def post_get(req, pid):
    return post_json(db.get('posts', pid, 'پست'), req.user)


def my_post(req, pid):
    p = db.get('posts', pid, 'پست')
    if p['author_id'] != req.user['id']:
        fail(403, 'فقط نویسنده پست می‌تواند آن را تغییر دهد')
    return p


@route('PATCH', 'posts/<pid>/')
def post_edit(req, pid):
    p = my_post(req, pid)
    for key in ('caption', 'category', 'location'):
        if key in req.body:
            p[key] = req.text(key)
    if 'accepts_similar_orders' in req.body:
        p['accepts_similar_orders'] = req.bool('accepts_similar_orders')
    return post_json(touch(p), req.user)


@route('DELETE', 'posts/<pid>/')
def post_delete(req, pid):
    my_post(req, pid)['deleted'] = True
    return {'status': 'deleted'}


@route('POST', 'posts/<pid>/like/')
@route('POST', 'posts/<pid>/unlike/')
@route('POST', 'posts/<pid>/save/')
@route('POST', 'posts/<pid>/unsave/')
def post_toggle(req, pid):
    p = db.get('posts', pid, 'پست')
    action = req.path.rstrip('/').rsplit('/', 1)[-1]
    bucket = p['likes'] if action in ('like', 'unlike') else p['saves']
    if action in ('like', 'save'):
        if action == 'like' and req.user['id'] not in bucket:
            notify(p['author_id'], 'like', 'پسند جدید', f"{display_name(req.user)} پست شما را پسندید", req.user,
                   post_id=p['id'])
        bucket.add(req.user['id'])
    else:
        bucket.discard(req.user['id'])
    return {'liked': req.user['id'] in p['likes'], 'likes_count': len(p['likes']),
            'saved': req.user['id'] in p['saves'], 'saves_count': len(p['saves'])}


@route('GET', 'posts/<pid>/comments/', auth=False)
def comments(req, pid):
    db.get('posts', pid, 'پست')
    rows = db.all('comments', post_id=pid, parent_id=0)
    if PREFIX[0] == '/api/v1/':  # PostCommentsScreen lists the replies too, each after its parent
        def thread(c):
            return [c] + [r for child in db.all('comments', parent_id=c['id']) for r in thread(child)]
        rows = [r for c in rows for r in thread(c)]
    return page(req, [comment_json(c, req.user) for c in rows], 30)


@route('POST', 'comments/')
def comment_add(req):
    p = db.get('posts', req.int('post'), 'پست')
    text = req.text('text', 'content')
    if not text:
        fail(400, 'متن نظر خالی است')
    parent = req.int('parent')
    if parent:
        if db.get('comments', parent, 'نظر')['post_id'] != p['id']:
            fail(400, 'نظر والد به این پست تعلق ندارد')
    c = db.new('comments', post_id=p['id'], author_id=req.user['id'], text=text, parent_id=parent, likes=set())
    notify(p['author_id'], 'comment', 'نظر جدید', f"{display_name(req.user)}: {text[:80]}", req.user, post_id=p['id'])
    return 201, comment_json(c, req.user)


@route('GET', 'comments/<cid>/replies/', auth=False)
def comment_replies(req, cid):
    db.get('comments', cid, 'نظر')
    return page(req, [comment_json(c, req.user) for c in db.all('comments', parent_id=cid)], 50)


@route('POST', 'comments/<cid>/like/')
def comment_like(req, cid):
    c = db.get('comments', cid, 'نظر')
    if req.user['id'] in c['likes']:
        c['likes'].discard(req.user['id'])
    else:
        c['likes'].add(req.user['id'])
    return {'liked': req.user['id'] in c['likes'], 'likes_count': len(c['likes'])}


@route('DELETE', 'comments/<cid>/')
def comment_delete(req, cid):
    c = db.get('comments', cid, 'نظر')
    if req.user['id'] not in (c['author_id'], db.get('posts', c['post_id'])['author_id']):
        fail(403, 'اجازه حذف این نظر را ندارید')
    c['deleted'] = True
    return {'status': 'deleted'}


@route('GET', 'stories/', auth=False)
def stories(req):
    items = live_stories()
    if req.q.get('following') == '1' and req.user:
        items = [s for s in items if s['author_id'] in req.user['following'] or s['author_id'] == req.user['id']]
    if req.q.get('author'):
        author = req.q['author']
        items = [s for s in items if str(s['author_id']) == author or
                 (db.find('users', s['author_id']) or {}).get('username') == author]
    return page(req, [story_json(s, req.user) for s in reversed(items)], 100)


def new_story(author, caption, accepts, part):
    url = save_media(part, 'stories')
    return db.new('stories', author_id=author['id'], caption=caption, accepts_similar_orders=accepts,
                  image='' if is_video(part) else url, video=url if is_video(part) else '', viewers=set())


@route('POST', 'stories/')
def story_create(req):
    part = req.file('video') or req.file('image') or req.file('media') or req.file('file')
    if not part:
        fail(400, 'یک تصویر یا ویدیو انتخاب کنید')
    return 201, story_json(new_story(req.user, req.text('caption'), req.bool('accepts_similar_orders'), part), req.user)


@route('POST', 'stories/<sid>/view/')
def story_view(req, sid):
    s = db.get('stories', sid, 'استوری')
    if s['author_id'] != req.user['id']:
        s['viewers'].add(req.user['id'])
    return {'viewed': True, 'viewers_count': len(s['viewers'])}


@route('POST', 'stories/<sid>/delete/')
@route('DELETE', 'stories/<sid>/')
def story_delete(req, sid):
    s = db.get('stories', sid, 'استوری')
    if s['author_id'] != req.user['id']:
        fail(403, 'فقط صاحب استوری می‌تواند آن را حذف کند')
    s['deleted'] = True
    return {'status': 'deleted'}


@route('POST', 'stories/<sid>/report/')
def story_report(req, sid):
    db.get('stories', sid, 'استوری')
    r = db.new('reports', user_id=req.user['id'], story_id=sid, report_type=req.text('report_type'),
               description=req.text('description'))
    return 201, {'id': r['id'], 'status': 'submitted', 'detail': 'گزارش شما ثبت شد'}


@route('GET', 'uploads/status/')
def upload_status(req):
    return {'upload_id': req.q.get('upload_id', ''), 'received': sorted(CHUNKS.get(req.q.get('upload_id', ''), {}))}


@route('POST', 'uploads/chunk/')
def upload_chunk(req):
    part = req.file('file')
    uid = req.text('upload_id')
    if not uid or not part:
        fail(400, 'upload_id و file لازم است')
    CHUNKS.setdefault(uid, {})[req.int('index')] = part
    return {'upload_id': uid, 'index': req.int('index'), 'received': sorted(CHUNKS[uid])}


@route('POST', 'uploads/complete/')
def upload_complete(req):
    try:
        files = json.loads(req.text('files') or '[]')
    except ValueError:
        fail(400, 'فهرست فایل‌ها نامعتبر است')
    parts = []
    for f in files:
        chunks = CHUNKS.get(f.get('upload_id'), {})
        total = to_int(f.get('total'), 1)
        if sorted(chunks) != list(range(total)):
            fail(400, f"همه بخش‌های فایل {f.get('filename', '')} دریافت نشده است")
        ctype = 'video/mp4' if f.get('is_video') else chunks[0][1]
        parts.append((f.get('filename') or chunks[0][0], ctype, b''.join(chunks[i][2] for i in range(total))))
    if not parts:
        fail(400, 'حداقل یک فایل انتخاب کنید')
    for f in files:
        CHUNKS.pop(f.get('upload_id'), None)
    accepts = req.bool('accepts_similar_orders')
    if req.text('kind') == 'story':
        return 201, story_json(new_story(req.user, req.text('caption'), accepts, parts[0]), req.user)
    p = new_post(req.user, req.text('caption'), req.text('category'), '', accepts, media_entries(parts))
    return 201, post_json(p, req.user)


@route('POST', 'uploads/discard/')
def upload_discard(req):
    CHUNKS.pop(req.text('upload_id'), None)
    return {'status': 'discarded'}


# ── chat ────────────────────────────────────────────────────────────────────
def my_rooms(user):
    rooms = [r for r in db.all('rooms') if user['id'] in r['members'] and user['id'] not in r['hidden_for']]
    return sorted(rooms, key=lambda r: r['updated_at'], reverse=True)


@route('GET', 'chat/full/')
@route('GET', 'chat-rooms/')
def rooms_list(req):
    rooms = [room_json(r, req.user) for r in my_rooms(req.user)]
    return {'count': len(rooms), 'next': None, 'results': rooms, 'unread_total': sum(r['unread'] for r in rooms)}


@route('GET', 'chat-rooms/unread_counts/')
def unread_counts(req):
    rooms = {str(r['id']): room_json(r, req.user)['unread'] for r in my_rooms(req.user)}
    return {'total': sum(rooms.values()), 'unread_messages': sum(rooms.values()), 'rooms': rooms,
            'unread_notifications': len(db.all('notifications', user_id=req.user['id'], is_read=False))}


@route('POST', 'chat-rooms/open/')
def room_open(req):
    other = db.find('users', req.int('user_id')) if req.int('user_id') else None
    if other is None and req.text('username'):
        other = find_user(req.text('username'))
    if other is None:
        fail(400, 'کاربر مقصد مشخص نیست')
    if other['id'] == req.user['id']:
        fail(400, 'نمی‌توانید با خودتان گفتگو کنید')
    r = open_room(req.user, other)
    r['hidden_for'].discard(req.user['id'])
    return room_json(r, req.user)


@route('GET', 'chat-rooms/<rid>/messages/')
def room_messages(req, rid):
    r = room_for(req, rid)
    msgs = visible_messages(r, req.user)
    after, before = to_int(req.q.get('after_id')), to_int(req.q.get('before_id'))
    size = max(1, min(200, to_int(req.q.get('page_size'), 50)))
    if after:
        msgs = [m for m in msgs if m['id'] > after]
        chunk, more = msgs[:size], len(msgs) > size
    else:
        if before:
            msgs = [m for m in msgs if m['id'] < before]
        chunk, more = msgs[-size:], len(msgs) > size
    return {'count': len(chunk), 'has_more': more, 'next': None, 'room': room_json(r, req.user),
            'results': [message_json(m, req.user) for m in chunk]}


def mark_room(r, user, read):
    count = 0
    for m in db.all('messages', room_id=r['id']):
        if m['sender_id'] != user['id']:
            if not m['delivered_at']:
                m['delivered_at'] = now_iso()
            if read and not m['is_read']:
                m['is_read'], m['read_at'] = True, now_iso()
                count += 1
    return count


@route('POST', 'chat-rooms/<rid>/mark_read/')
def room_read(req, rid):
    return {'ok': True, 'marked': mark_room(room_for(req, rid), req.user, True)}


@route('POST', 'chat-rooms/<rid>/mark_delivered/')
def room_delivered(req, rid):
    mark_room(room_for(req, rid), req.user, False)
    return {'ok': True}


def delete_room(r, user, for_both):
    if for_both:
        r['deleted'] = True
    else:
        r['hidden_for'].add(user['id'])
        for m in db.all('messages', room_id=r['id']):
            m['hidden_for'].add(user['id'])


@route('POST', 'chat-rooms/<rid>/delete_room/')
def room_delete(req, rid):
    delete_room(room_for(req, rid), req.user, req.bool('for_both'))
    return {'status': 'deleted'}


@route('POST', 'chat-rooms/batch_action/')
def room_batch(req):
    action, done = req.text('action'), []
    for rid in req.get('room_ids', default=[]):
        r = room_for(req, rid)
        if action == 'delete':
            delete_room(r, req.user, req.bool('for_both'))
        elif action == 'mark_read':
            mark_room(r, req.user, True)
        elif action == 'mark_unread':
            last = [m for m in db.all('messages', room_id=r['id']) if m['sender_id'] != req.user['id']]
            if last:
                last[-1]['is_read'] = False
        else:
            fail(400, f'عملیات نامعتبر: {action}')
        done.append(r['id'])
    return {'status': 'ok', 'action': action, 'room_ids': done}


def post_message(r, user, text, uuid='', reply=0, part=None):
    """Adds a message to a room (once per client_uuid) and delivers it to the members' sockets."""
    if uuid:
        dup = next((m for m in db.all('messages', room_id=r['id'], client_uuid=uuid) if m['sender_id'] == user['id']), None)
        if dup:
            return dup
    if not text and not part:
        fail(400, 'پیام خالی است')
    if reply and db.get('messages', reply, 'پیام')['room_id'] != r['id']:
        fail(400, 'پیام پاسخ‌داده‌شده در این گفتگو نیست')
    ftype = 'text'
    if part:
        ftype = 'image' if part[1].startswith('image/') else 'video' if is_video(part) else \
            'audio' if part[1].startswith('audio/') or part[0].lower().endswith(('.m4a', '.mp3', '.ogg', '.aac')) \
            else 'document'
    m = db.new('messages', room_id=r['id'], sender_id=user['id'], text=text, client_uuid=uuid, reply_to=reply,
               file=save_media(part, 'chat') if part else '', file_type=ftype, file_name=part[0] if part else '',
               file_size=len(part[2]) if part else 0, is_read=False, read_at='', delivered_at='', edited=False,
               erased=False, hidden_for=set())
    r['hidden_for'] = set()
    touch(r)
    for uid in r['members']:
        if uid != user['id']:
            ws_send(uid, dict(message_json(m, db.find('users', uid)), type='chat_message', chat_room_id=r['id']))
            notify(uid, 'message', f"پیام جدید از {display_name(user)}", text[:100] or 'فایل', user,
                   chat_room_id=r['id'])
    return m


@route('POST', 'messages/')
def message_send(req):
    r = room_for(req, req.int('chat_room', 'room'))
    m = post_message(r, req.user, req.text('text'), req.text('client_uuid'), req.int('reply_to'), req.file('file'))
    return 201, message_json(m, req.user)


def my_message(req, mid):
    m = db.get('messages', mid, 'پیام')
    room_for(req, m['room_id'])
    return m


@route('PATCH', 'messages/<mid>/')
def message_edit(req, mid):
    m = my_message(req, mid)
    if m['sender_id'] != req.user['id'] or m['erased']:
        fail(403, 'فقط فرستنده می‌تواند پیام را ویرایش کند')
    if not req.text('text'):
        fail(400, 'پیام خالی است')
    m['text'], m['edited'] = req.text('text'), True
    return message_json(touch(m), req.user)


@route('DELETE', 'messages/<mid>/')
def message_hide(req, mid):
    my_message(req, mid)['hidden_for'].add(req.user['id'])
    return {'success': True, 'status': 'deleted'}


@route('POST', 'messages/<mid>/delete_for_everyone/')
def message_delete_all(req, mid):
    m = my_message(req, mid)
    if m['sender_id'] != req.user['id']:
        fail(403, 'فقط فرستنده می‌تواند پیام را برای همه حذف کند')
    m['erased'] = True
    return dict(message_json(touch(m), req.user), success=True)


# ── AI assistant (stand-in: plain answers built from the request, no model) ───
def ai_reply(text):
    words = [w for w in re.split(r'\s+', text) if w]
    return ('پیام شما دریافت شد: «%s». دستیار هوشمند در این نسخه به مدل زبانی وصل نیست؛ '
            'برای سفارش دوخت از بخش «ثبت سفارش» و برای پرسش از پشتیبانی استفاده کنید.' % ' '.join(words[:30]))


@route('GET', 'ai/personal/conversations/')
def ai_conversations(req):
    convs = reversed(db.all('ai_conversations', user_id=req.user['id']))
    return {'results': [{'id': c['id'], 'summary': c['summary'], 'created_at': c['created_at']} for c in convs]}


@route('GET', 'ai/personal/conversations/<cid>/')
def ai_conversation(req, cid):
    c = own(db.get('ai_conversations', cid, 'گفتگو'), req.user, 'گفتگو')
    return {'id': c['id'], 'summary': c['summary'], 'created_at': c['created_at'], 'messages': c['messages']}


@route('POST', 'ai/personal/chat/')
def ai_chat(req):
    text = req.text('message')
    if not text:
        fail(400, 'پیام خالی است')
    cid = req.int('conversation_id')
    c = own(db.get('ai_conversations', cid, 'گفتگو'), req.user, 'گفتگو') if cid else \
        db.new('ai_conversations', user_id=req.user['id'], summary=text[:60], messages=[])
    c['messages'].append({'role': 'user', 'content': text, 'created_at': now_iso()})
    answer = {'role': 'assistant', 'content': ai_reply(text), 'created_at': now_iso()}
    c['messages'].append(answer)
    return {'conversation_id': c['id'], 'reply': answer['content'], 'message': answer, 'messages': c['messages']}


# ── tailoring orders ────────────────────────────────────────────────────────
@route('POST', 'orders/')
def order_create(req):
    o = create_order(req, req.user, req.int('tailor', 'tailor_id'))
    return 201, order_json(o, req.user, detail=True)


@route('GET', 'orders/')
def orders_list(req):
    me = req.user['id']
    role = req.q.get('role', '')
    items = [o for o in reversed(db.all('orders')) if
             (role != 'tailor' and o['customer_id'] == me) or (role != 'customer' and o['tailor_id'] == me)]
    status = req.q.get('status', '')
    if status:
        items = [o for o in items if o['status'] in status.split(',')]
    return page(req, [order_json(o, req.user) for o in items], 50)


@route('GET', 'orders/open_orders/', auth=False)
def open_orders(req):
    items = list(reversed(db.all('orders', status='open')))
    for key in ('category', 'clothing_type'):
        if req.q.get(key) and req.q[key] != 'همه':
            items = [o for o in items if req.q[key] in (o['clothing_type'], o['title'])]
    if req.q.get('city'):
        items = [o for o in items if req.q['city'] in (o['city'], o['province'])]
    return page(req, [order_json(o, req.user) for o in items], 50)


@route('GET', 'orders/<oid>/')
def order_get(req, oid):
    o = db.get('orders', oid, 'سفارش')
    if o['status'] != 'open' and req.user['id'] not in (o['customer_id'], o['tailor_id']):
        fail(403, 'شما به این سفارش دسترسی ندارید')
    return order_json(o, req.user, detail=True)


def order_action(statuses=None):
    """Wraps an order action: loads the order for a party, checks the status, answers with the order."""
    def deco(fn):
        def handler(req, oid):
            o = order_for(req, oid)
            if statuses and o['status'] not in statuses:
                fail(400, f"در وضعیت «{STATUS_FA.get(o['status'], o['status'])}» این اقدام ممکن نیست")
            extra = fn(req, o) or {}
            return dict(order_json(o, req.user, detail=True), detail='انجام شد', success=True, **extra)
        return handler
    return deco


def accept_terms(req, o):
    price = req.money('final_price', 'price') or o['offer_price'] or o['suggested_price']
    days = req.int('final_days', 'days') or o['offer_days'] or o['suggested_days']
    if price <= 0:
        fail(400, 'مبلغ نهایی سفارش را وارد کنید')
    o['final_price'], o['final_days'] = price, days
    o['deadline_ms'] = now_ms() + days * 86400000
    for key in ('address', 'postal_code', 'contact', 'agreement_terms', 'terms'):
        if req.text(key):
            o['workshop_' + key] = req.text(key)


@route('POST', 'orders/<oid>/accept/')
@order_action(('pending', 'agreement'))
def order_accept(req, o):
    as_tailor(req, o)
    accept_terms(req, o)
    req.user['user_type'] = 'tailor'
    set_status(o, 'accepted', 'agreement_deposit')
    event(o, req.user, 'tailor_review', 'پذیرش سفارش',
          f"خیاط سفارش را با مبلغ {o['final_price']} ریال و {o['final_days']} روز پذیرفت", status_key='accepted',
          kind='TAILOR_ACCEPTED')


@route('POST', 'orders/<oid>/decline/')
@order_action(('pending', 'agreement'))
def order_decline(req, o):
    as_tailor(req, o)
    set_status(o, 'cancelled', 'cancelled')
    event(o, req.user, 'tailor_review', 'رد سفارش', 'خیاط این سفارش را نپذیرفت', kind='TAILOR_DECLINED')


@route('POST', 'orders/<oid>/counter_offer/')
@order_action(('pending', 'agreement'))
def order_counter(req, o):
    as_tailor(req, o)
    o['offer_price'], o['offer_days'] = req.money('price'), req.int('days') or o['suggested_days']
    if o['offer_price'] <= 0:
        fail(400, 'مبلغ پیشنهادی را وارد کنید')
    o['offer_terms'] = req.text('terms')
    set_status(o, 'agreement', 'tailor_review')
    event(o, req.user, 'tailor_review', 'پیشنهاد جدید خیاط',
          f"مبلغ {o['offer_price']} ریال در {o['offer_days']} روز", status_key='offer_sent', kind='OFFER_SENT')


@route('POST', 'orders/<oid>/confirm_agreement/')
@order_action(('agreement', 'accepted'))
def order_confirm_agreement(req, o):
    if o['status'] == 'agreement':
        if req.user['id'] == o['customer_id']:
            o['final_price'], o['final_days'] = o['offer_price'], o['offer_days']
            o['deadline_ms'] = now_ms() + o['final_days'] * 86400000
        else:
            accept_terms(req, o)
        set_status(o, 'accepted', 'agreement_deposit')
    event(o, req.user, 'agreement_deposit', 'تایید توافق', f"مبلغ نهایی {o['final_price']} ریال", status_key='accepted',
          kind='OFFER_ACCEPTED')


@route('POST', 'orders/<oid>/request_info/')
@order_action()
def order_request_info(req, o):
    as_tailor(req, o)
    event(o, req.user, o['current_stage'], 'درخواست اطلاعات از مشتری', req.text('note'))


@route('PATCH', 'orders/<oid>/update_request/')
@order_action(('open', 'pending', 'agreement'))
def order_update_request(req, o):
    as_customer(req, o)
    for key in ('title', 'clothing_type', 'fabric_type', 'description', 'design_details', 'city', 'province',
                'materials_provider', 'color'):
        if key in req.body:
            o[key] = req.text(key)
    for key in ('suggested_price', 'suggested_days'):
        if key in req.body:
            o[key] = req.money(key) if key == 'suggested_price' else req.int(key)
    if isinstance(req.get('measurements'), dict):
        o['measurements'] = req.get('measurements')
    event(o, req.user, 'request', 'ویرایش درخواست', 'مشتری جزئیات سفارش را ویرایش کرد', kind='CREATED')


@route('POST', 'orders/<oid>/volunteer/', auth=True)
def order_volunteer(req, oid):
    o = db.get('orders', oid, 'سفارش')
    if o['status'] != 'open':
        fail(400, 'این سفارش دیگر آزاد نیست')
    if o['customer_id'] == req.user['id']:
        fail(400, 'نمی‌توانید برای سفارش خودتان پیشنهاد دهید')
    o['tailor_id'] = req.user['id']
    req.user['user_type'] = 'tailor'
    o['offer_price'], o['offer_days'] = req.money('price'), req.int('days') or o['suggested_days']
    if o['offer_price'] <= 0:
        fail(400, 'مبلغ پیشنهادی را وارد کنید')
    o['offer_terms'] = req.text('terms', 'message')
    set_status(o, 'agreement', 'tailor_review')
    event(o, req.user, 'tailor_review', 'پیشنهاد خیاط برای سفارش آزاد',
          f"مبلغ {o['offer_price']} ریال در {o['offer_days']} روز", status_key='offer_sent', kind='OFFER_SENT')
    return dict(order_json(o, req.user, detail=True), detail='پیشنهاد شما ثبت شد', success=True)


@route('POST', 'orders/<oid>/progress/')
@order_action(('accepted', 'in_progress', 'revision'))
def order_progress(req, o):
    as_tailor(req, o)
    stage = req.text('stage', 'current_stage', default='start')
    media = [save_media(p, 'progress') for p in req.files.get('media', [])]
    db.new('progress_reports', order_id=o['id'], stage=stage, percent=max(0, min(100, req.int('percent'))),
           text=req.text('text'), media=media, created_by=req.user['id'])
    set_status(o, 'in_progress', req.text('current_stage') or stage)
    event(o, req.user, stage, 'گزارش پیشرفت', req.text('text') or STAGE_FA.get(stage, stage),
          status_key='work_started' if stage == 'start' else 'progress', media=media,
          kind='WORK_STARTED' if stage == 'start' else 'PROGRESS_REPORT')


@route('POST', 'orders/<oid>/send_fabric/')
@order_action()
def order_send_fabric(req, o):
    as_customer(req, o)
    db.new('shipments', order_id=o['id'], direction='to_tailor', method=req.text('method', default='post'),
           carrier=req.text('carrier'), tracking_code=req.text('tracking_code'), status='shipped', cost=0,
           ship_date=req.text('ship_date', default=now_iso()[:10]), address_text='', customer_confirmed=False)
    event(o, req.user, 'fabric_cutting', 'ارسال پارچه', f"کد رهگیری: {req.text('tracking_code')}")


@route('POST', 'orders/<oid>/confirm_fabric_received/')
@order_action()
def order_fabric_received(req, o):
    as_tailor(req, o)
    for s in db.all('shipments', order_id=o['id'], direction='to_tailor'):
        s['status'] = 'delivered'
    set_status(o, o['status'], 'fabric_cutting')
    event(o, req.user, 'fabric_cutting', 'دریافت پارچه', 'خیاط دریافت پارچه را تایید کرد')


@route('POST', 'orders/<oid>/request_approval/')
@order_action()
def order_request_approval(req, o):
    as_tailor(req, o)
    db.new('approvals', order_id=o['id'], kind=req.text('kind', default='stage'), note=req.text('note'),
           status='pending', decision_note='')
    event(o, req.user, o['current_stage'], 'درخواست تایید مرحله', req.text('note'))


@route('POST', 'orders/<oid>/decide_approval/')
@order_action()
def order_decide_approval(req, o):
    as_customer(req, o)
    a = db.get('approvals', req.int('approval_id'), 'درخواست تایید')
    if a['order_id'] != o['id']:
        fail(404, 'درخواست تایید یافت نشد')
    decision = req.text('decision')
    a['status'] = 'approved' if decision in ('approved', 'approve', 'accept', 'accepted') else 'rejected'
    a['decision_note'] = req.text('note')
    event(o, req.user, o['current_stage'], 'تایید مرحله' if a['status'] == 'approved' else 'درخواست اصلاح مرحله',
          req.text('note'))


@route('POST', 'orders/<oid>/mark_ready_for_shipping/')
@order_action(('accepted', 'in_progress', 'revision'))
def order_ready(req, o):
    as_tailor(req, o)
    set_status(o, 'ready_for_shipping', 'quality_control')
    event(o, req.user, 'quality_control', 'آماده ارسال', 'سفارش آماده ارسال است', status_key='ready_to_ship',
          kind='READY_FOR_SHIPPING')


@route('POST', 'orders/<oid>/create_shipment/')
@order_action(('accepted', 'in_progress', 'ready_for_shipping', 'revision'))
def order_ship(req, o):
    as_tailor(req, o)
    if not req.text('tracking_code'):
        fail(400, 'کد رهگیری را وارد کنید')
    db.new('shipments', order_id=o['id'], direction=req.text('direction', default='to_customer'),
           method=req.text('method', default='post'), carrier=req.text('carrier'),
           tracking_code=req.text('tracking_code'), status='shipped', cost=req.int('cost'),
           ship_date=req.text('ship_date', default=now_iso()[:10]), address_text=o['address_text'],
           customer_confirmed=False)
    o['tracking_code'] = req.text('tracking_code')
    set_status(o, 'shipped', 'shipping')
    event(o, req.user, 'shipping', 'ارسال سفارش', f"کد رهگیری: {o['tracking_code']}", status_key='shipped',
          kind='SHIPPED')


@route('POST', 'orders/<oid>/update_shipment_status/')
@order_action()
def order_shipment_status(req, o):
    ships = db.all('shipments', order_id=o['id'])
    s = db.get('shipments', req.int('shipment_id'), 'مرسوله') if req.int('shipment_id') else (ships[-1] if ships else None)
    if not s or s['order_id'] != o['id']:
        fail(404, 'مرسوله‌ای برای این سفارش ثبت نشده است')
    s['status'] = req.text('status', default=s['status'])
    s['location'] = req.text('location')
    if s['status'] == 'delivered' and s['direction'] == 'to_customer' and o['status'] == 'shipped':
        set_status(o, 'delivered', 'shipping')
    event(o, req.user, 'shipping', 'وضعیت مرسوله', req.text('description') or s['status'],
          status_key='delivered' if s['status'] == 'delivered' else '',
          kind='DELIVERED' if s['status'] == 'delivered' else 'SHIPPED')


@route('POST', 'orders/<oid>/confirm_delivery/')
@order_action(('in_progress', 'ready_for_shipping', 'shipped', 'delivered'))
def order_confirm_delivery(req, o):
    as_customer(req, o)
    if req.text('choice', default='approved') == 'approved':
        for s in db.all('shipments', order_id=o['id'], direction='to_customer'):
            s['customer_confirmed'] = True
        release_escrow(o, req.user)
    else:
        db.new('delivery_issues', order_id=o['id'], reason='problem', description=req.text('note'), status='open')
        set_status(o, 'delivered', 'shipping')
        event(o, req.user, 'shipping', 'گزارش مشکل در تحویل', req.text('note'))


@route('POST', 'orders/<oid>/confirm_completion/')
@order_action(('in_progress', 'ready_for_shipping', 'shipped', 'delivered'))
def order_complete(req, o):
    as_customer(req, o)
    release_escrow(o, req.user)


@route('POST', 'orders/<oid>/request_revision/')
@order_action(('shipped', 'delivered', 'ready_for_shipping', 'in_progress'))
def order_revision(req, o):
    as_customer(req, o)
    db.new('revisions', order_id=o['id'], reason=req.text('reason'), description=req.text('description'),
           status='requested')
    set_status(o, 'revision', 'revision')
    event(o, req.user, 'revision', 'درخواست بازکاری', req.text('reason'), status_key='revision_requested',
          kind='REVISION_REQUESTED')


@route('POST', 'orders/<oid>/update_revision/')
@order_action(('revision',))
def order_update_revision(req, o):
    as_tailor(req, o)
    r = db.get('revisions', req.int('revision_id'), 'بازکاری')
    if r['order_id'] != o['id']:
        fail(404, 'بازکاری یافت نشد')
    r['status'] = req.text('status', default='in_progress')
    if r['status'] == 'ready':
        set_status(o, 'ready_for_shipping', 'quality_control')
    event(o, req.user, 'revision', 'وضعیت بازکاری', APPROVAL_FA.get(r['status'], r['status']))


@route('POST', 'orders/<oid>/open_dispute/')
@order_action()
def order_dispute(req, o):
    if o['status'] in ('completed', 'cancelled', 'disputed'):
        fail(400, 'برای این سفارش نمی‌توان اختلاف ثبت کرد')
    db.new('disputes', order_id=o['id'], reason=req.text('reason'), description=req.text('description'),
           status='open', opened_by=req.user['id'])
    set_status(o, 'disputed', 'disputed')
    event(o, req.user, 'disputed', 'ثبت اختلاف', req.text('reason'), status_key='disputed', kind='DISPUTED')


@route('POST', 'orders/<oid>/report_delivery_issue/')
@order_action()
def order_delivery_issue(req, o):
    as_customer(req, o)
    db.new('delivery_issues', order_id=o['id'], reason=req.text('reason'), description=req.text('description'),
           status='open')
    event(o, req.user, 'shipping', 'گزارش مشکل تحویل', req.text('reason'))


@route('POST', 'orders/<oid>/resolve_delivery_issue/')
@order_action()
def order_resolve_issue(req, o):
    as_tailor(req, o)
    issues = [i for i in db.all('delivery_issues', order_id=o['id']) if i['status'] == 'open']
    if not issues:
        fail(400, 'مشکل بازی برای این سفارش ثبت نشده است')
    for i in issues:
        i['status'], i['resolution_note'] = 'resolved', req.text('note')
    event(o, req.user, 'shipping', 'رفع مشکل تحویل', req.text('note'))


@route('POST', 'orders/<oid>/start_payment/')
def order_start_payment(req, oid):
    o = order_for(req, oid)
    as_customer(req, o)
    if o['is_paid'] or o['status'] not in ('accepted', 'in_progress'):
        fail(400, 'این سفارش در انتظار پرداخت نیست')
    return start_payment(req, req.user, 'order', order_price(o), o['id'], f"پرداخت امانی سفارش {o['code']}")


@route('POST', 'orders/<oid>/pay-wallet/')
@order_action(('accepted', 'in_progress'))
def order_pay_wallet(req, o):
    as_customer(req, o)
    pay_order(o, req.user)
    return {'wallet_balance': shown(req.user['balance'])}


@route('GET', 'order-messages/')
def order_messages(req):
    o = order_for(req, to_int(req.q.get('order')))
    return page(req, [order_message_json(m, req.user) for m in db.all('order_messages', order_id=o['id'])], 200)


def order_message_json(m, viewer):
    sender = db.find('users', m['sender_id'])
    return {'id': m['id'], 'order': m['order_id'], 'sender': user_brief(sender, viewer),
            'sender_username': sender['username'] if sender else '', 'text': m['text'],
            'is_read': m['is_read'], 'is_mine': viewer['id'] == m['sender_id'], 'created_at': m['created_at']}


@route('POST', 'order-messages/')
def order_message_send(req):
    o = order_for(req, req.int('order'))
    if not req.text('text'):
        fail(400, 'پیام خالی است')
    for m in db.all('order_messages', order_id=o['id']):
        if m['sender_id'] != req.user['id']:
            m['is_read'] = True
    m = db.new('order_messages', order_id=o['id'], sender_id=req.user['id'], text=req.text('text'), is_read=False)
    other = o['tailor_id'] if req.user['id'] == o['customer_id'] else o['customer_id']
    notify(other, 'order', f"پیام جدید در سفارش {o['code']}", req.text('text')[:100], req.user, order_id=o['id'])
    return 201, order_message_json(m, req.user)


@route('GET', 'order-types/', auth=False)
def order_types(req):
    return {'results': [{'id': i, 'name': n, 'title': n} for i, n in enumerate(ORDER_TYPES, 1)]}


def rating_json(r):
    c = db.find('users', r['customer_id'])
    return {'id': r['id'], 'score': r['score'], 'comment': r['comment'], 'order': r.get('order_id'),
            'tailor': r['tailor_id'], 'customer_username': c['username'] if c else '',
            'customer_name': display_name(c) if c else '', 'customer_avatar': c['avatar'] if c else '',
            'craft_type': r.get('craft_type', ''), 'created_at': r['created_at']}


def score_of(req):
    score = req.int('score')
    if not 1 <= score <= 5:
        fail(400, 'امتیاز باید بین ۱ تا ۵ باشد')
    return score


@route('GET', 'tailor-ratings/', auth=False)
def tailor_ratings(req):
    tid = to_int(req.q.get('tailor'))
    return page(req, [rating_json(r) for r in db.all('tailor_ratings') if not tid or r['tailor_id'] == tid], 50)


@route('POST', 'tailor-ratings/')
def tailor_rate(req):
    tailor = db.get('users', req.int('tailor', 'tailor_id'), 'خیاط')
    if tailor['id'] == req.user['id']:
        fail(400, 'نمی‌توانید به خودتان امتیاز دهید')
    if not any(o['status'] == 'completed' for o in db.all('orders', customer_id=req.user['id'], tailor_id=tailor['id'])):
        fail(400, 'فقط پس از تکمیل یک سفارش با این خیاط می‌توانید امتیاز دهید')
    r = db.new('tailor_ratings', tailor_id=tailor['id'], customer_id=req.user['id'], score=score_of(req),
               comment=req.text('comment'))
    notify(tailor['id'], 'order', 'امتیاز جدید', f"{display_name(req.user)} به شما {r['score']} امتیاز داد", req.user)
    return 201, rating_json(r)


@route('GET', 'order-ratings/', auth=False)
def order_ratings(req):
    oid, tid = to_int(req.q.get('order')), to_int(req.q.get('tailor'))
    rows = [r for r in db.all('order_ratings') if (not oid or r['order_id'] == oid) and (not tid or r['tailor_id'] == tid)]
    return page(req, [rating_json(r) for r in rows], 50)


@route('POST', 'order-ratings/')
def order_rate(req):
    o = order_for(req, req.int('order'))
    as_customer(req, o)
    if o['status'] != 'completed':
        fail(400, 'فقط سفارش تکمیل‌شده قابل امتیازدهی است')
    if db.all('order_ratings', order_id=o['id']):
        fail(400, 'برای این سفارش قبلاً امتیاز ثبت شده است')
    r = db.new('order_ratings', order_id=o['id'], tailor_id=o['tailor_id'], customer_id=req.user['id'],
               score=score_of(req), comment=req.text('comment'), craft_type=o['clothing_type'])
    touch(o)
    notify(o['tailor_id'], 'order', 'امتیاز جدید', f"سفارش {o['code']}: {r['score']} از ۵", req.user, order_id=o['id'])
    return 201, rating_json(r)


@route('GET', 'tailor/dashboard/')
def tailor_dashboard(req):
    me = req.user
    mine = db.all('orders', tailor_id=me['id'])
    sold = [s for s in db.all('store_orders', seller_id=me['id'])]
    releases = db.all('transactions', user_id=me['id'], transaction_type='escrow_release')
    sales = db.all('transactions', user_id=me['id'], transaction_type='sale')
    u = user_json(me, me)
    stats = {
        'revenue': shown(sum(t['amount'] for t in releases)), 'escrow_held': shown(sum(o['escrow_held'] for o in mine)),
        'open_requests': len(db.all('orders', status='open')) + len(db.all('tailoring_requests', status='open')),
        'pending': sum(1 for o in mine if o['status'] in ('pending', 'agreement')),
        'in_progress': sum(1 for o in mine if o['status'] in ('accepted', 'in_progress', 'revision', 'ready_for_shipping')),
        'completed': sum(1 for o in mine if o['status'] == 'completed'), 'total_orders': len(mine),
        'store_revenue': shown(sum(t['amount'] for t in sales)),
        'store_orders_pending': sum(1 for s in sold if s['status'] in ('registered', 'paid', 'processing')),
        'products': u['total_products'], 'rating': u['rating'], 'ratings_count': u['ratings_count'],
        'wallet_balance': shown(me['balance']),
    }
    return {'stats': stats, 'recent_orders': [order_json(o, me) for o in reversed(mine)][:10], 'user': u}


@route('GET', 'workbench/')
def workbench(req):
    me, tab = req.user, req.q.get('tab', 'tailoring')
    if tab == 'orders':
        rows = [order_json(o, me) for o in reversed(db.all('orders', customer_id=me['id']))]
    elif tab == 'tailoring':
        rows = [order_json(o, me) for o in reversed(db.all('orders', tailor_id=me['id']))]
    elif tab == 'shop':
        key = 'seller_id' if req.q.get('as') == 'seller' else 'customer_id'
        rows = [store_order_json(s, me) for s in reversed(db.all('store_orders', **{key: me['id']}))]
    elif tab == 'products':
        rows = [product_json(p, me) for p in reversed(db.all('products', seller_id=me['id']))]
    else:
        fail(400, f'تب نامعتبر: {tab}')
    return {'tab': tab, 'count': len(rows), 'results': rows}


# ── tailoring requests / proposals / negotiations / agreements ──────────────
@route('GET', 'tailoring/requests/', auth=False)
def treq_list(req):
    scope, me = req.q.get('scope', 'open'), req.user
    rows = list(reversed(db.all('tailoring_requests')))
    if scope == 'open':
        rows = [r for r in rows if r['status'] == 'open']
    elif not me:
        fail(401, 'ابتدا وارد حساب کاربری شوید')
    elif scope in ('mine', 'my', 'customer'):
        rows = [r for r in rows if r['customer_id'] == me['id']]
    elif scope in ('proposed', 'my_proposals', 'tailor', 'proposals'):
        mine = {p['request_id'] for p in db.all('proposals', tailor_id=me['id'])}
        rows = [r for r in rows if r['id'] in mine]
    elif scope != 'all':
        fail(400, f'دامنه نامعتبر: {scope}')
    return page(req, [request_json(r, me) for r in rows], 50)


@route('POST', 'tailoring/requests/')
def treq_create(req):
    if not req.text('title'):
        fail(400, 'عنوان درخواست را وارد کنید')
    lo, hi = req.int('budget_min'), req.int('budget_max')
    if hi and lo > hi:
        fail(400, 'حداقل بودجه از حداکثر بیشتر است')
    type_id = req.int('order_type')
    r = db.new('tailoring_requests', customer_id=req.user['id'], title=req.text('title'),
               description=req.text('description'), budget_min=lo, budget_max=hi,
               deadline_days=req.int('deadline_days', default=14), province=req.text('province'),
               city=req.text('city'), status='open', order_type=type_id or None,
               order_type_name=ORDER_TYPES[type_id - 1] if 0 < type_id <= len(ORDER_TYPES) else '',
               attachments=[save_media(p, 'requests') for p in req.files.get('attachments', [])], code='')
    r['code'] = 'TR-%d' % (1000 + r['id'])
    return 201, {'status': 'success', 'request': request_json(r, req.user)}


@route('GET', 'tailoring/requests/<rid>/proposals/')
def treq_proposals(req, rid):
    r = db.get('tailoring_requests', rid, 'درخواست')
    rows = db.all('proposals', request_id=r['id'])
    if req.user['id'] != r['customer_id']:
        rows = [p for p in rows if p['tailor_id'] == req.user['id']]
    rows = [proposal_json(p) for p in rows]
    return {'count': len(rows), 'results': rows, 'proposals': rows}


@route('POST', 'tailoring/requests/<rid>/proposals/')
def treq_propose(req, rid):
    r = db.get('tailoring_requests', rid, 'درخواست')
    if r['status'] != 'open':
        fail(400, 'این درخواست دیگر باز نیست')
    if r['customer_id'] == req.user['id']:
        fail(400, 'نمی‌توانید برای درخواست خودتان پیشنهاد دهید')
    if req.int('proposed_price') <= 0 or req.int('proposed_days') <= 0:
        fail(400, 'مبلغ و مدت پیشنهادی را وارد کنید')
    old = db.all('proposals', request_id=r['id'], tailor_id=req.user['id'])
    p = old[0] if old else db.new('proposals', request_id=r['id'], tailor_id=req.user['id'], revision_number=0,
                                   status='submitted')
    p.update(proposed_price=req.int('proposed_price'), proposed_days=req.int('proposed_days'),
             cover_letter=req.text('cover_letter'), revision_number=p['revision_number'] + 1)
    req.user['user_type'] = 'tailor'
    touch(p)
    notify(r['customer_id'], 'proposal', 'پیشنهاد جدید', f"پیشنهاد جدید برای «{r['title']}»", req.user)
    return 201, {'status': 'success', 'proposal': proposal_json(p)}


@route('POST', 'tailoring/requests/<rid>/award/')
def treq_award(req, rid):
    r = db.get('tailoring_requests', rid, 'درخواست')
    if r['customer_id'] != req.user['id']:
        fail(403, 'فقط صاحب درخواست می‌تواند برنده را انتخاب کند')
    if r['status'] != 'open':
        fail(400, 'این درخواست دیگر باز نیست')
    p = db.get('proposals', req.int('proposal_id'), 'پیشنهاد')
    if p['request_id'] != r['id']:
        fail(400, 'این پیشنهاد متعلق به این درخواست نیست')
    for other in db.all('proposals', request_id=r['id']):
        other['status'] = 'awarded' if other is p else 'rejected'
    r['status'] = 'awarded'
    touch(r)
    notify(p['tailor_id'], 'proposal', 'پیشنهاد شما انتخاب شد', f"برای «{r['title']}» انتخاب شدید", req.user)
    return {'status': 'success', 'request': request_json(r, req.user), 'proposal': proposal_json(p)}


@route('POST', 'tailoring/negotiations/start/')
def neg_start(req):
    p, r = proposal_parties(req, req.int('proposal_id'))
    n = next(iter(db.all('negotiations', proposal_id=p['id'])), None) or db.new(
        'negotiations', proposal_id=p['id'], request_id=r['id'], customer_id=r['customer_id'],
        tailor_id=p['tailor_id'], status='active')
    return {'status': 'success', 'negotiation': negotiation_json(n)}


def negotiation_for(req, nid):
    n = db.get('negotiations', nid, 'مذاکره')
    if req.user['id'] not in (n['customer_id'], n['tailor_id']):
        fail(403, 'شما طرف این مذاکره نیستید')
    return n


@route('GET', 'tailoring/negotiations/<nid>/messages/')
def neg_messages(req, nid):
    n = negotiation_for(req, nid)
    return {'results': [neg_message_json(m) for m in db.all('neg_messages', negotiation_id=n['id'])]}


@route('POST', 'tailoring/negotiations/<nid>/messages/')
def neg_send(req, nid):
    n = negotiation_for(req, nid)
    body = req.text('body')
    if re.search(r'(09|\+989|۰۹)[\d۰-۹\s-]{9,}', body):
        return {'status': 'blocked', 'body': 'ارسال شماره تماس در اتاق مذاکره مجاز نیست.'}
    terms = req.get('proposed_terms')
    terms = {'price': to_int(terms.get('price')), 'days': to_int(terms.get('days'))} if isinstance(terms, dict) else None
    if not body and not terms:
        fail(400, 'پیام خالی است')
    m = db.new('neg_messages', negotiation_id=n['id'], sender_id=req.user['id'],
               message_type=req.text('message_type', default='text'), body=body, proposed_terms=terms)
    touch(n)
    other = n['tailor_id'] if req.user['id'] == n['customer_id'] else n['customer_id']
    notify(other, 'negotiation', 'پیام جدید در مذاکره', body[:100] or 'شرایط جدید پیشنهاد شد', req.user)
    return 201, {'status': 'success', 'message_obj': neg_message_json(m)}


def agreement_for(req, aid):
    a = db.get('agreements', aid, 'توافق‌نامه')
    if req.user['id'] not in (a['customer_id'], a['tailor_id']):
        fail(403, 'شما طرف این توافق‌نامه نیستید')
    return a


@route('POST', 'tailoring/agreements/prepare/')
def agreement_prepare(req):
    p, r = proposal_parties(req, req.int('proposal_id'))
    a = next(iter(db.all('agreements', proposal_id=p['id'])), None)
    if a is None:
        price, days = p['proposed_price'], p['proposed_days']
        n = next(iter(db.all('negotiations', proposal_id=p['id'])), None)
        terms = [m['proposed_terms'] for m in db.all('neg_messages', negotiation_id=n['id'])
                 if m['proposed_terms']] if n else []
        if terms:
            price, days = terms[-1]['price'] or price, terms[-1]['days'] or days
        a = db.new('agreements', proposal_id=p['id'], request_id=r['id'], customer_id=r['customer_id'],
                   tailor_id=p['tailor_id'], final_price=price, final_days=days, status='draft',
                   customer_approved=[], tailor_approved=[], order_id=None)
    return {'status': 'success', 'agreement': agreement_json(a)}


@route('GET', 'tailoring/agreements/')
def agreements(req):
    me = req.user['id']
    return {'results': [agreement_json(a) for a in db.all('agreements') if me in (a['customer_id'], a['tailor_id'])]}


@route('POST', 'tailoring/agreements/<aid>/approve_stage/')
def agreement_approve(req, aid):
    a = agreement_for(req, aid)
    key = req.text('stage_key')
    if key not in AGREEMENT_STAGES:
        return {'status': 'error', 'message': 'بند نامعتبر است'}
    if a['order_id']:
        return {'status': 'error', 'message': 'این توافق‌نامه قبلاً به سفارش تبدیل شده است'}
    approved = a['customer_approved'] if req.user['id'] == a['customer_id'] else a['tailor_approved']
    if key not in approved:
        approved.append(key)
    done = all(k in a['customer_approved'] and k in a['tailor_approved'] for k in AGREEMENT_STAGES)
    a['status'] = 'signed' if done else 'draft'
    touch(a)
    return {'status': 'success', 'agreement': agreement_json(a)}


@route('POST', 'tailoring/agreements/<aid>/crystallize/')
def agreement_crystallize(req, aid):
    a = agreement_for(req, aid)
    if a['order_id']:
        return {'status': 'success', 'order_id': a['order_id'], 'agreement': agreement_json(a)}
    if a['status'] != 'signed':
        fail(400, 'هر دو طرف باید تمام ۶ مرحله را تایید کنند')
    r = db.get('tailoring_requests', a['request_id'])
    customer = db.get('users', a['customer_id'])
    inner = Req('POST', '', '', {}, b'')
    inner.body = {'title': r['title'], 'description': r['description'], 'city': r['city'], 'province': r['province'],
                  'clothing_type': r['order_type_name'], 'suggested_price': a['final_price'],
                  'suggested_days': a['final_days']}
    o = create_order(inner, customer, a['tailor_id'])
    o['final_price'], o['final_days'] = a['final_price'], a['final_days']
    o['deadline_ms'] = now_ms() + a['final_days'] * 86400000
    o['images'] = list(r['attachments'])
    set_status(o, 'accepted', 'agreement_deposit')
    a['order_id'], a['status'], r['status'] = o['id'], 'crystallized', 'closed'
    return {'status': 'success', 'order_id': o['id'], 'order': order_json(o, req.user), 'agreement': agreement_json(a)}


# ── shop ────────────────────────────────────────────────────────────────────
@route('GET', 'products/', auth=False)
def products(req):
    rows = list(reversed(db.all('products')))
    if req.q.get('mine') == '1':
        if not req.user:
            fail(401, 'ابتدا وارد حساب کاربری شوید')
        rows = [p for p in rows if p['seller_id'] == req.user['id']]
    else:
        rows = [p for p in rows if p['is_active']]
    seller = req.q.get('seller', req.q.get('seller_username', '')).strip().lstrip('@')
    if seller:
        rows = [p for p in rows if str(p['seller_id']) == seller or
                (db.find('users', p['seller_id']) or {}).get('username', '').lower() == seller.lower()]
    term = req.q.get('search', req.q.get('q', '')).strip().lower()
    if term:
        rows = [p for p in rows if term in (p['title'] + ' ' + p['description'] + ' ' + p['category']).lower()]
    if req.q.get('category') and req.q['category'] not in ('همه', 'all'):
        rows = [p for p in rows if p['category'] == req.q['category']]
    return page(req, [product_json(p, req.user) for p in rows], 40)


def product_fields(req, p):
    for key in ('title', 'description', 'category'):
        if key in req.body:
            p[key] = req.text(key)
    for key in ('price', 'stock'):
        if key in req.body:
            p[key] = max(0, req.money(key) if key == 'price' else req.int(key))
    if 'is_active' in req.body:
        p['is_active'] = req.bool('is_active')
    if req.file('image'):
        p['image'] = save_media(req.file('image'), 'products')
    if not p['title'] or p['price'] <= 0:
        fail(400, 'عنوان و قیمت محصول لازم است')
    return touch(p)


@route('POST', 'products/')
def product_create(req):
    p = db.new('products', seller_id=req.user['id'], title='', description='', category='clothing', price=0, stock=1,
               is_active=True, image='', sales_count=0)
    try:
        product_fields(req, p)
    except ApiError:
        p['deleted'] = True
        raise
    return 201, product_json(p, req.user)


@route('GET', 'products/<pid>/', auth=False)
def product_get(req, pid):
    return product_json(db.get('products', pid, 'محصول'), req.user)


def my_product(req, pid):
    p = db.get('products', pid, 'محصول')
    if p['seller_id'] != req.user['id']:
        fail(403, 'فقط فروشنده می‌تواند محصول را تغییر دهد')
    return p


@route('PATCH', 'products/<pid>/')
def product_edit(req, pid):
    return product_json(product_fields(req, my_product(req, pid)), req.user)


@route('DELETE', 'products/<pid>/')
def product_delete(req, pid):
    my_product(req, pid)['deleted'] = True
    return {'status': 'deleted'}


@route('POST', 'products/<pid>/order/')
def product_custom_order(req, pid):
    p = db.get('products', pid, 'محصول')
    o = create_order(req, req.user, p['seller_id'], title=req.text('title') or f"سفارش سفارشی: {p['title']}",
                     description=req.text('description') or p['description'], days=req.int('suggested_days', default=7),
                     product_id=p['id'])
    if not o['suggested_price']:
        o['suggested_price'] = p['price']
    if p['image'] and not o['images']:
        o['images'] = [p['image']]
    return 201, order_json(o, req.user, detail=True)


@route('POST', 'store/checkout/')
def store_checkout(req):
    orders = create_store_orders(req, req.user)
    return 201, checkout_payment(req, req.user, orders, req.text('pay_method', 'payment_method', default='gateway'))


@route('POST', 'store-orders/')
def store_order_create(req):
    orders = create_store_orders(req, req.user)
    method = req.text('pay_method', 'payment_method')
    out = checkout_payment(req, req.user, orders, method) if method else {'orders': [store_order_json(s, req.user)
                                                                                     for s in orders]}
    return 201, dict(store_order_json(orders[0], req.user), **out)


@route('GET', 'store-orders/')
def store_orders(req):
    key = 'seller_id' if req.q.get('as') == 'seller' else 'customer_id'
    rows = list(reversed(db.all('store_orders', **{key: req.user['id']})))
    if req.q.get('status'):
        rows = [s for s in rows if s['status'] in req.q['status'].split(',')]
    return page(req, [store_order_json(s, req.user) for s in rows], 50)


def store_order_for(req, sid):
    s = db.get('store_orders', sid, 'سفارش')
    if req.user['id'] not in (s['customer_id'], s['seller_id']):
        fail(403, 'شما به این سفارش دسترسی ندارید')
    return s


@route('GET', 'store-orders/<sid>/')
def store_order_get(req, sid):
    return store_order_json(store_order_for(req, sid), req.user)


@route('POST', 'store-orders/<sid>/pay/')
def store_order_pay(req, sid):
    s = store_order_for(req, sid)
    if req.user['id'] != s['customer_id']:
        fail(403, 'فقط خریدار می‌تواند پرداخت کند')
    if s['is_paid'] or s['status'] == 'cancelled':
        fail(400, 'این سفارش در انتظار پرداخت نیست')
    if req.text('payment_method', 'pay_method', default='gateway') == 'wallet':
        pay_store_order(s, req.user)
        return dict(store_order_json(s, req.user), success=True, wallet_balance=shown(req.user['balance']))
    return dict(start_payment(req, req.user, 'store', s['total'], [s['id']], f"پرداخت سفارش {s['code']}"),
                order=store_order_json(s, req.user))


@route('POST', 'store-orders/<sid>/update_status/')
def store_order_status(req, sid):
    s = store_order_for(req, sid)
    if req.user['id'] != s['seller_id']:
        fail(403, 'فقط فروشنده می‌تواند وضعیت را تغییر دهد')
    status = req.text('status')
    if status not in ('processing', 'shipped', 'delivered'):
        fail(400, f'وضعیت نامعتبر: {status}')
    if not s['is_paid']:
        fail(400, 'سفارش هنوز پرداخت نشده است')
    if req.text('tracking_code'):
        s['tracking_code'] = req.text('tracking_code')
    s['status'] = status
    touch(s)
    notify(s['customer_id'], 'store_order', 'وضعیت سفارش فروشگاه', f"سفارش {s['code']}: {STORE_FA[status]}", req.user,
           store_order_id=s['id'], status=status)
    return store_order_json(s, req.user)


@route('POST', 'store-orders/<sid>/cancel/')
def store_order_cancel(req, sid):
    s = store_order_for(req, sid)
    cancel_store_order(s, req.user)
    return store_order_json(s, req.user)


@route('POST', 'store-orders/<sid>/confirm_delivery/')
def store_order_confirm(req, sid):
    s = store_order_for(req, sid)
    if req.user['id'] != s['customer_id']:
        fail(403, 'فقط خریدار می‌تواند تحویل را تایید کند')
    if not s['is_paid'] or s['status'] in ('cancelled', 'delivered', 'completed'):
        fail(400, 'این سفارش قابل تایید تحویل نیست')
    release_store_order(s, req.user)
    return store_order_json(s, req.user)


# ── wallet / payments / premium / ads ───────────────────────────────────────
@route('GET', 'wallet/summary/')
def wallet_summary(req):
    txs = [tx_json(t) for t in reversed(db.all('transactions', user_id=req.user['id']))]
    return dict(wallet_totals(req.user), transactions=txs[:20])


@route('GET', 'wallet-transactions/')
def wallet_transactions(req):
    return page(req, [tx_json(t) for t in reversed(db.all('transactions', user_id=req.user['id']))], 50)


@route('GET', 'wallet-transactions/summary/')
def wallet_tx_summary(req):
    txs = db.all('transactions', user_id=req.user['id'])
    by_type = {}
    for t in txs:
        by_type[t['transaction_type']] = by_type.get(t['transaction_type'], 0) + t['amount']
    return dict(wallet_totals(req.user), count=len(txs), by_type=by_type)


@route('POST', 'wallet-transactions/charge/')
def wallet_charge(req):
    return start_payment(req, req.user, 'wallet_charge', req.int('amount'), None, 'شارژ کیف پول')


@route('POST', 'wallet-transactions/withdraw/')
def wallet_withdraw(req):
    amount = req.int('amount')
    if amount < WITHDRAW_MIN_RIAL:
        fail(400, 'حداقل مبلغ برداشت ۱۰,۰۰۰ تومان است.')
    card = ''.join(c for c in req.text('card_number') if c.isdigit())
    sheba = req.text('sheba').upper()
    if not (len(card) == 16 or re.fullmatch(r'IR\d{24}', sheba)):
        fail(400, 'شماره کارت یا شبا نامعتبر است')
    t = move(req.user, -amount, 'withdraw', f"برداشت به {sheba or card} ({req.text('holder_name')})", status='pending')
    return 201, {'detail': 'درخواست برداشت ثبت شد', 'transaction': tx_json(t), 'balance': req.user['balance']}


def payment_of(key):
    key = str(key)
    return next((p for p in db.all('payments') if str(p['id']) == key or p['authority'] == key), None)


@route('POST', 'payments/verify/')
def payment_verify(req):
    pay = payment_of(req.text('authority'))
    if not pay or pay['user_id'] != req.user['id']:
        fail(404, 'پرداخت یافت نشد')
    paid = pay['status'] == 'paid'
    return {'success': paid, 'status': pay['status'], 'kind': pay['kind'], 'amount': pay['amount'],
            'ref_id': pay.get('ref_id', ''), 'payment_id': pay['id'],
            'message': 'پرداخت با موفقیت انجام شد' if paid else 'پرداخت انجام نشده است'}


@route('GET', 'premium/plans/', auth=False)
def premium_plans(req):
    plans = [plan_json(p) for p in PLANS.values()]
    out = {'plans': plans, 'results': plans, 'benefits': BENEFITS}
    if req.user:
        out['user'] = premium_state(req.user)
    return out


@route('POST', 'premium/subscribe/')
def premium_subscribe(req):
    plan = PLANS.get(req.text('plan_id'))
    if not plan:
        fail(400, 'پلن انتخاب‌شده معتبر نیست')
    if req.text('payment_method', default='wallet') == 'wallet':
        move(req.user, -plan['price_rial'], 'premium', f"اشتراک ویژه {plan['title']}")
        grant_premium(req.user, plan)
        return dict(premium_state(req.user), success=True, detail='اشتراک ویژه فعال شد')
    return start_payment(req, req.user, 'premium', plan['price_rial'], plan['id'], f"اشتراک ویژه {plan['title']}")


def ad_json(a):
    owner = db.find('users', a['user_id'])
    return {'id': a['id'], 'ad_type': a['ad_type'], 'title': a['title'], 'caption': a['caption'],
            'cta_text': a['cta_text'], 'image_url': a['image_url'], 'media_url': a['image_url'], 'link': a['link'],
            'link_url': a['link'], 'post_id': a['post_id'], 'product_id': a['product_id'],
            'advertiser': user_brief(owner), 'author_name': display_name(owner) if owner else '',
            'author_avatar': owner['avatar'] if owner else '', 'target_views': a['target_views'],
            'promoted_views': a['target_views'], 'views_delivered': a['views'], 'views_count': a['views'],
            'cost': shown(a['cost']), 'status': 'active' if a['views'] < a['target_views'] else 'completed',
            'source_created_at': a['source_created_at'], 'created_at': a['created_at']}


@route('GET', 'ads/api/feed/', auth=False)
def ads_feed(req):
    ads = [ad_json(a) for a in reversed(db.all('ads')) if a['views'] < a['target_views']]
    return {'ok': True, 'ads': ads, 'results': ads}


@route('POST', 'ads/api/promote/')
def ads_promote(req):
    kind, views = req.text('ad_type', default='promoted_post'), req.int('target_views')
    if views <= 0:
        fail(400, 'تعداد بازدید هدف را وارد کنید')
    image, source_at, post_id, product_id, name = '', '', None, None, ''
    if req.int('post_id'):
        p = db.get('posts', req.int('post_id'), 'پست')
        if p['author_id'] != req.user['id']:
            fail(403, 'فقط پست‌های خودتان را می‌توانید تبلیغ کنید')
        image, source_at, post_id, name = post_json(p)['image_url'], p['created_at'], p['id'], p['caption']
    elif req.int('product_id'):
        p = db.get('products', req.int('product_id'), 'محصول')
        if p['seller_id'] != req.user['id']:
            fail(403, 'فقط محصولات خودتان را می‌توانید تبلیغ کنید')
        image, source_at, product_id, name = p['image'], p['created_at'], p['id'], p['title']
    cost = views * AD_VIEW_PRICE_RIAL
    move(req.user, -cost, 'ad', f'کمپین تبلیغ {views} بازدید')
    a = db.new('ads', user_id=req.user['id'], ad_type=kind, target_views=views, views=0, cost=cost,
               title=req.text('title') or name, caption=req.text('caption'), cta_text=req.text('cta_text', default='مشاهده'),
               link=req.text('link'), post_id=post_id, product_id=product_id, image_url=image,
               source_created_at=source_at)
    return 201, {'message': 'کمپین تبلیغ با موفقیت ثبت شد.', 'campaign': ad_json(a), 'ad': ad_json(a),
                 'wallet_balance': shown(req.user['balance'])}


@route('GET', 'ads/api/center/')
def ads_center(req):
    return {'campaigns': [ad_json(a) for a in reversed(db.all('ads', user_id=req.user['id']))],
            'wallet_balance': shown(req.user['balance']), 'view_price_rial': AD_VIEW_PRICE_RIAL}


@route('POST', 'ads/api/impression/', auth=False)
def ads_impression(req):
    counted = 0
    for i in req.get('ids', default=[]):
        a = db.find('ads', i)
        if a and a['views'] < a['target_views']:
            a['views'] += 1
            counted += 1
    return {'ok': True, 'counted': counted}


# ── notifications / push ────────────────────────────────────────────────────
def my_notifications(req):
    rows = list(reversed(db.all('notifications', user_id=req.user['id'])))
    kind = req.q.get('kind', 'all')
    if kind and kind != 'all':
        group = NOTIFY_GROUPS.get(kind, {kind})
        rows = [n for n in rows if n['notification_type'] in group]
    if req.q.get('unread') in ('1', 'true'):
        rows = [n for n in rows if not n['is_read']]
    return rows


@route('GET', 'notifications/')
@route('GET', 'notifications/full/')
def notifications(req):
    out = page(req, [notification_json(n, req.user) for n in my_notifications(req)], 50)
    out['unread_count'] = len(db.all('notifications', user_id=req.user['id'], is_read=False))
    return out


@route('POST', 'notifications/full/')
@route('POST', 'notifications/mark_all_read/')
def notifications_read_all(req):
    rows = db.all('notifications', user_id=req.user['id'], is_read=False)
    for n in rows:
        n['is_read'] = True
    return {'ok': True, 'marked': len(rows), 'unread_count': 0}


@route('POST', 'notifications/<nid>/mark_read/')
def notification_read(req, nid):
    n = own(db.get('notifications', nid, 'اعلان'), req.user, 'اعلان')
    n['is_read'] = True
    return notification_json(n, req.user)


@route('POST', 'push/register/')
def push_register(req):
    if not req.text('token'):
        fail(400, 'توکن پوش خالی است')
    # A device token belongs to the user who registered it last.
    for u in db.all('users'):
        u['push_tokens'].discard(req.text('token'))
    req.user['push_tokens'].add(req.text('token'))
    return {'ok': True, 'registered': True}


@route('POST', 'push/unregister/')
def push_unregister(req):
    req.user['push_tokens'].discard(req.text('token'))
    return {'ok': True, 'registered': False}


# ── support / reports / crash ───────────────────────────────────────────────
def my_ticket(req, tid):
    return own(db.get('tickets', tid, 'تیکت'), req.user, 'تیکت')


@route('GET', 'support-tickets/')
def tickets(req):
    return page(req, [ticket_json(t) for t in reversed(db.all('tickets', user_id=req.user['id']))], 50)


@route('POST', 'support-tickets/')
def ticket_create(req):
    if not req.text('title') or not req.text('content'):
        fail(400, 'عنوان و متن تیکت لازم است')
    t = db.new('tickets', user_id=req.user['id'], title=req.text('title'), content=req.text('content'),
               category=req.text('category', default='general'), priority=req.text('priority', default='medium'),
               status='open')
    return 201, ticket_json(t)


@route('GET', 'support-tickets/<tid>/')
def ticket_get(req, tid):
    return ticket_json(my_ticket(req, tid))


@route('POST', 'support-tickets/<tid>/reply/')
def ticket_reply(req, tid):
    t = my_ticket(req, tid)
    if t['status'] == 'closed':
        fail(400, 'این تیکت بسته شده است')
    if not req.text('content'):
        fail(400, 'متن پاسخ خالی است')
    db.new('ticket_replies', ticket_id=t['id'], author_id=req.user['id'], content=req.text('content'))
    return ticket_json(touch(t))


@route('POST', 'support-tickets/<tid>/close/')
def ticket_close(req, tid):
    t = my_ticket(req, tid)
    t['status'] = 'closed'
    return ticket_json(touch(t))


def fraud_json(r):
    return {'id': r['id'], 'suspect_id': r['suspect_id'], 'order': r['order_id'], 'title': r['title'],
            'description': r['description'], 'attachments': r['attachments'], 'status': r['status'],
            'status_display': 'در حال بررسی', 'created_at': r['created_at']}


@route('GET', 'fraud-reports/')
def fraud_reports(req):
    return page(req, [fraud_json(r) for r in reversed(db.all('fraud_reports', user_id=req.user['id']))], 50)


@route('POST', 'fraud-reports/')
def fraud_report(req):
    suspect, order = req.int('suspect_id'), req.int('order')
    if not suspect and not order:
        fail(400, 'کاربر یا سفارش مورد گزارش را مشخص کنید')
    if suspect:
        db.get('users', suspect, 'کاربر')
    if order:
        order_for(req, order)
    if not req.text('title'):
        fail(400, 'عنوان گزارش لازم است')
    r = db.new('fraud_reports', user_id=req.user['id'], suspect_id=suspect or None, order_id=order or None,
               title=req.text('title'), description=req.text('description'),
               attachments=req.get('attachments', default=[]), status='submitted')
    return 201, dict(fraud_json(r), detail='گزارش شما ثبت شد')


@route('POST', 'client-crash/', auth=False)
def client_crash(req):
    c = db.new('crashes', **{k: str(v)[:4000] for k, v in req.body.items() if k != 'id'})
    return 201, {'ok': True, 'id': c['id']}


# ── app / system / sync / pattern ───────────────────────────────────────────
@route('GET', 'app/config/', auth=False)
def app_config(req):
    return {'media_base_url': req.base(), 'otp_length': 6, 'otp_ttl_seconds': OTP_TTL,
            'withdraw_min_rial': WITHDRAW_MIN_RIAL, 'ad_view_price_rial': AD_VIEW_PRICE_RIAL,
            'order_types': [t['name'] for t in order_types(req)['results']], 'currency': 'IRR'}


@route('GET', 'app/ota/check/', auth=False)
def ota_check(req):
    code = to_int(req.q.get('version_code'))
    return {'has_update': False, 'latest_version_code': code, 'latest_version_name': '', 'apk_url': '',
            'release_notes': '', 'is_force_update': False, 'force_update': False, 'platform': req.q.get('platform', '')}


def counts_of(user):
    return {'unread_notifications': len(db.all('notifications', user_id=user['id'], is_read=False)),
            'unread_messages': sum(room_json(r, user)['unread'] for r in my_rooms(user)),
            'unread_orders': sum(1 for n in db.all('notifications', user_id=user['id'], is_read=False)
                                 if n['notification_type'] in NOTIFY_GROUPS['orders'])}


@route('GET', 'app/bootstrap/')
@route('GET', 'app/bootstrap/v2/')
def bootstrap(req):
    u = req.user
    return {'user': user_json(u, u), 'counts': counts_of(u), 'wallet': wallet_totals(u),
            'premium': premium_state(u), 'preferences': prefs_get(req), 'config': app_config(req),
            'chat_rooms': [room_json(r, u) for r in my_rooms(u)][:20],
            'notifications': [notification_json(n, u) for n in reversed(db.all('notifications', user_id=u['id']))][:20]}


@route('GET', 'stats/', auth=False)
def stats(req):
    return {'users': len(db.all('users')), 'tailors': sum(1 for u in db.all('users') if u['user_type'] == 'tailor'),
            'posts': len(db.all('posts')), 'products': len(db.all('products')), 'orders': len(db.all('orders')),
            'completed_orders': len(db.all('orders', status='completed'))}


@route('GET', 'health/', auth=False)
def health(req):
    return {'status': 'ok', 'time': now_iso()}


@route('GET', 'sync/')
def sync(req):
    u = req.user
    n_after, m_after = to_int(req.q.get('notifications_after')), to_int(req.q.get('messages_after'))
    o_after, s_after = req.q.get('orders_after', ''), req.q.get('store_orders_after', '')
    notes = [notification_json(n, u) for n in reversed(db.all('notifications', user_id=u['id'])) if n['id'] > n_after]
    rooms = [r for r in my_rooms(u) if any(m['id'] > m_after for m in visible_messages(r, u))]
    messages = [message_json(m, u) for r in rooms for m in visible_messages(r, u) if m['id'] > m_after]
    orders = [order_json(o, u) for o in db.all('orders') if u['id'] in (o['customer_id'], o['tailor_id'])
              and o['updated_at'] > o_after]
    store = [store_order_json(s, u) for s in db.all('store_orders') if u['id'] in (s['customer_id'], s['seller_id'])
             and s['updated_at'] > s_after]
    return {'server_time': now_iso(), 'counts': counts_of(u), 'wallet': wallet_totals(u),
            'notifications': {'count': len(notes), 'items': notes}, 'chat_rooms': [room_json(r, u) for r in rooms],
            'messages': messages, 'orders': orders, 'store_orders': store}


@route('POST', 'pattern/analyze/', auth=False)
def pattern_analyze(req):
    """Stand-in for the AI pattern analysis: a plain reading of the request, no model."""
    width, height = req.int('image_width'), req.int('image_height')
    hint = req.text('hint')
    part = req.file('image')
    words = [w for w in re.split(r'\s+', hint) if w]
    tailors_found = [u for u in db.all('users') if u['user_type'] == 'tailor' or u['is_tailor_verified']]
    if words:
        matching = [u for u in tailors_found
                    if any(w in ' '.join((display_name(u), u['bio'], ' '.join(u['skills']), u['city'])) for w in words)]
        tailors_found = matching or tailors_found
    orientation = 'افقی' if width > height else 'عمودی' if height > width else 'مربع'
    return {
        'ok': True, 'pattern_type': hint or 'نامشخص', 'summary':
            f"تصویر {width}×{height} ({orientation})" + (f"، {len(part[2])} بایت" if part else '') +
            (f" با توضیح «{hint}»" if hint else '') + '. تحلیل هوشمند در این نسخه در دسترس نیست.',
        'image_width': width, 'image_height': height, 'orientation': orientation, 'hint': hint,
        'recommended_tailors': [tailor_json(u, req.user) for u in tailors_found[:5]],
    }


# ── realtime chat socket: ws://<host>/ws/chat/?token=<access> ───────────────
SOCKETS = {}         # user id -> set of open sockets


class Socket:
    def __init__(self, handler, user_id):
        self.handler, self.user_id, self.lock = handler, user_id, threading.Lock()

    def frame(self, opcode, data):
        n = len(data)
        size = bytes([n]) if n < 126 else bytes([126]) + n.to_bytes(2, 'big') if n < 65536 else \
            bytes([127]) + n.to_bytes(8, 'big')
        with self.lock:
            try:
                self.handler.wfile.write(bytes([0x80 | opcode]) + size + data)
            except OSError:
                pass

    def send(self, obj):
        self.frame(1, json.dumps(obj, ensure_ascii=False).encode('utf-8'))


def ws_send(user_id, obj):
    for sock in list(SOCKETS.get(user_id, ())):
        sock.send(obj)


def read_frame(rfile):
    head = rfile.read(2)
    if len(head) < 2:
        return None
    n = head[1] & 0x7F
    if n >= 126:
        n = int.from_bytes(rfile.read(2 if n == 126 else 8), 'big')
    mask = rfile.read(4) if head[1] & 0x80 else b'\0\0\0\0'
    data = rfile.read(n)
    return head[0] & 0x80, head[0] & 0x0F, bytes(b ^ mask[i % 4] for i, b in enumerate(data))


def presence(user, online):
    partners = {m for r in db.all('rooms') if user['id'] in r['members'] for m in r['members']} - {user['id']}
    for uid in partners:
        ws_send(uid, {'type': 'presence', 'user_id': user['id'], 'username': user['username'], 'is_online': online,
                      'last_seen': iso(int(user['last_seen'] * 1000)) if user['last_seen'] else ''})


def on_socket_message(sock, raw):
    try:
        msg = json.loads(raw.decode('utf-8'))
    except ValueError:
        return
    user = db.find('users', sock.user_id)
    room = db.find('rooms', to_int(msg.get('chat_room'))) if isinstance(msg, dict) else None
    if not user or not room or user['id'] not in room['members']:
        return
    user['last_seen'] = time.time()
    kind = msg.get('type')
    if kind == 'chat_message':
        try:
            m = post_message(room, user, str(msg.get('text') or '').strip(), str(msg.get('client_uuid') or ''))
        except ApiError as e:
            return sock.send({'type': 'error', 'detail': e.detail, 'local_id': msg.get('local_id')})
        sock.send({'type': 'message_sent', 'local_id': msg.get('local_id'), 'id': m['id'],
                   'created_at': m['created_at'], 'client_uuid': m['client_uuid']})
    elif kind == 'typing':
        for uid in room['members']:
            if uid != user['id']:
                ws_send(uid, {'type': 'typing', 'chat_room': room['id'], 'chat_room_id': room['id'],
                              'username': user['username'], 'is_typing': bool(msg.get('is_typing', True))})
    elif kind == 'mark_read':
        mark_room(room, user, True)


# ── test-only control endpoints and the gateway stand-in ────────────────────
def control(req):
    if req.path == '/stub/health' or req.path == '/stub/health/':
        return 200, {'ok': True}
    if req.path.rstrip('/') == '/stub/otp' and req.method == 'GET':
        phone = normalize_phone(req.q.get('phone', ''))
        entry = OTPS.get(phone)
        if not entry:
            fail(404, 'کدی برای این شماره ساخته نشده است')
        return 200, {'phone': phone, 'code': entry['code'], 'purpose': entry['purpose']}
    if req.path.rstrip('/') == '/stub/push' and req.method == 'GET':
        user = find_user(req.q.get('username', ''))
        return 200, {'username': user['username'], 'tokens': sorted(user['push_tokens'])}
    m = re.fullmatch(r'/stub/payments/([^/]+)/paid/?', req.path)
    if m and req.method == 'POST':
        pay = payment_of(m.group(1))
        if not pay:
            fail(404, 'پرداخت یافت نشد')
        mark_paid(pay)
        return 200, {'id': pay['id'], 'authority': pay['authority'], 'status': pay['status'], 'kind': pay['kind'],
                     'amount': pay['amount'], 'ref_id': pay['ref_id']}
    fail(404, 'آدرس یافت نشد')


def gateway_page(pay_id):
    pay = payment_of(pay_id)
    if not pay:
        return None
    return ('<!doctype html><html dir="rtl"><meta charset="utf-8"><title>درگاه پرداخت (شبیه‌ساز)</title>'
            f"<body><h1>درگاه پرداخت آزمایشی</h1><p>{pay['description']}</p><p>مبلغ: {pay['amount']} ریال</p>"
            f"<p>وضعیت: {'پرداخت شده' if pay['status'] == 'paid' else 'پرداخت نشده'}</p>"
            '<p>این درگاه واقعی نیست و پولی دریافت نمی‌کند.</p></body></html>').encode('utf-8')


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    server_version = 'CalteroStub/1.0'

    def handle_any(self):
        # The request line arrives decoded as latin-1; a client that sent raw UTF-8 gets its text back.
        url = urlsplit(self.path.encode('latin-1', 'ignore').decode('utf-8', 'replace'))
        raw = self.read_body()
        path = url.path
        try:
            if path.rstrip('/') == '/ws/chat' and self.headers.get('Upgrade', '').lower() == 'websocket':
                return self.serve_socket(url)
            if path.startswith('/media/'):
                with LOCK:
                    item = MEDIA.get(unquote(path))
                if not item:
                    return self.reply(404, {'detail': 'فایل یافت نشد'})
                return self.send_bytes(200, item[0], item[1])
            m = re.fullmatch(r'/stub-gateway/pay/([^/]+)/?', path)
            if m:
                with LOCK:
                    page_bytes = gateway_page(m.group(1))
                return self.send_bytes(200 if page_bytes else 404, 'text/html; charset=utf-8', page_bytes or b'')
            prefix = next((p for p in ('/api/v1/', '/api/') if path.startswith(p)), None)
            with LOCK:
                PREFIX[0] = prefix
                req = Req(self.command, path[len(prefix):] if prefix else path, url.query, self.headers, raw)
                if path.startswith('/stub/'):
                    result = control(req)
                elif prefix is None:
                    fail(404, 'آدرس یافت نشد')
                else:
                    result = dispatch(req)
            status, body = result if isinstance(result, tuple) else (200, result)
            self.reply(status, body)
        except ApiError as e:
            self.reply(e.status, {'detail': e.detail})
        except Exception as e:  # a bug here must still answer, so the app sees an error, not a hang
            import traceback
            traceback.print_exc()
            self.reply(500, {'detail': f'خطای داخلی سرور: {e}'})

    def serve_socket(self, url):
        token = parse_qs(url.query).get('token', [''])[0] or self.headers.get('Authorization', '')[7:]
        with LOCK:
            entry = TOKENS.get(token)
            user = db.find('users', entry[0]) if entry and entry[1] > time.time() else None
        if not user:
            return self.reply(401, {'detail': 'توکن نامعتبر یا منقضی شده است'})
        key = self.headers.get('Sec-WebSocket-Key', '') + '258EAFA5-E914-47DA-95CA-C5AB0DC85B11'
        self.send_response(101, 'Switching Protocols')
        self.send_header('Upgrade', 'websocket')
        self.send_header('Connection', 'Upgrade')
        self.send_header('Sec-WebSocket-Accept', base64.b64encode(hashlib.sha1(key.encode()).digest()).decode())
        self.end_headers()
        self.close_connection = True
        sock, message = Socket(self, user['id']), b''
        with LOCK:
            SOCKETS.setdefault(user['id'], set()).add(sock)
            user['last_seen'] = time.time()
            presence(user, True)
        try:
            while True:
                frame = read_frame(self.rfile)
                if frame is None:
                    break
                fin, opcode, data = frame
                if opcode == 8:
                    sock.frame(8, data[:2])
                    break
                if opcode == 9:
                    sock.frame(10, data)
                elif opcode in (0, 1):
                    message += data
                    if fin:
                        with LOCK:
                            on_socket_message(sock, message)
                        message = b''
        except OSError:
            pass
        finally:
            with LOCK:
                SOCKETS[user['id']].discard(sock)
                presence(user, False)

    def read_body(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            data = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if size == 0:
                    while self.rfile.readline() not in (b'\r\n', b'\n', b''):
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        length = int(self.headers.get('Content-Length') or 0)
        return self.rfile.read(length) if length else b''

    def reply(self, status, body):
        self.send_bytes(status, 'application/json; charset=utf-8', json.dumps(body, ensure_ascii=False).encode('utf-8'))

    def send_bytes(self, status, ctype, data):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)

    do_GET = do_POST = do_PATCH = do_PUT = do_DELETE = handle_any

    def log_message(self, fmt, *args):
        sys.stderr.write('[stub-server] %s %s\n' % (self.address_string(), fmt % args))


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        if not isinstance(sys.exc_info()[1], ConnectionError):  # a client hanging up is no server fault
            super().handle_error(request, client_address)


def main():
    parser = argparse.ArgumentParser(description='Backend replacement for the Caltero app (in memory).')
    parser.add_argument('--host', default='127.0.0.1')
    parser.add_argument('--port', type=int, default=8000)
    args = parser.parse_args()
    server = Server((args.host, args.port), Handler)
    print(f'[stub-server] serving /api/ and /api/v1/ on http://{args.host}:{args.port}', flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
