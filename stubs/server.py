#!/usr/bin/env python3
"""Stand-in for the restaurant backend, which cannot be had: a small server on loopback only.

Each request is an HTTP POST to /<name> with form-encoded params, plus "token" for a known guest.
Restaurants and menus come from restaurants.json beside this file; guests, cards and orders live
in memory for as long as the server runs. Cards are kept as the encrypted strings the app sends and
are never decoded. Usage: server.py [port], 8189 by default (the app's server_url setting).
"""
import json
import os
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DUPLICATE_SECONDS = 60

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "restaurants.json"), encoding="utf-8") as f:
    DATA = json.load(f)
RESTAURANTS = {r["restaurantId"]: r for r in DATA["restaurants"]}

lock = threading.Lock()
guests = {}  # token -> {"email", "password", "name", "address", "phone", "card", "restaurantId", ...}
orders = []


class Refused(Exception):
    pass


def restaurant_of(params):
    try:
        return RESTAURANTS[int(params.get("restaurantId", ""))]
    except (KeyError, ValueError):
        raise Refused("Unknown restaurant")


def guest_of(params, required=True):
    token = params.get("token")
    if token is None and not required:
        return None, None
    if token not in guests:
        raise Refused("Not logged in" if token is None else "Unknown guest")
    return token, guests[token]


def new_guest(**fields):
    token = uuid.uuid4().hex
    guests[token] = dict(name=None, address=None, phone=None, card=None, restaurantId=None, **fields)
    return token, guests[token]


def remember_restaurant(params, restaurant):
    # The guest's current restaurant answers getFavorites, which names none.
    if params.get("token") in guests:
        guests[params["token"]]["restaurantId"] = restaurant["restaurantId"]


def find_item(restaurant, item_id):
    for category in restaurant["menu"]:
        for item in category["restaurantMenuItems"]:
            if item["restaurantMenuItemId"] == item_id:
                return category, item
    raise Refused("Unknown menu item %s" % item_id)


def addon_title(category, addon_id):
    for group in category["restaurantMenuCategoryAddons"]:
        for addon in group["restaurantMenuAddonItems"]:
            if addon["restaurantMenuAddonItemId"] == addon_id:
                return addon["title"]
    raise Refused("Unknown addon %s" % addon_id)


def get_all_restaurants(params):
    listed = [{k: v for k, v in r.items() if k != "menu"} for r in DATA["restaurants"]]
    return {"result": "OK", "message": DATA["message"], "restaurants": listed}


def get_menu(params):
    restaurant = restaurant_of(params)
    remember_restaurant(params, restaurant)
    return restaurant["menu"]


def login(params):
    email, password = params.get("email", ""), params.get("password", "")
    if not email or not password:
        raise Refused("E-mail and password are required")
    for token, guest in guests.items():
        if guest.get("email") == email:
            if guest["password"] != password:
                raise Refused("Wrong e-mail or password")
            break
    else:
        token, guest = new_guest(email=email, password=password)
    return {"result": "OK", "token": token, "name": guest["name"], "address": guest["address"],
            "phone": guest["phone"]}


def add_credit_card(params):
    card = {key: params.get(key, "") for key in ("cardNumber", "expirationDate", "cvv")}
    if not all(card.values()):
        raise Refused("Card number, expiry and CVV are required")
    token, guest = guest_of(params, required=False)
    if guest is None:
        token, guest = new_guest()
    guest["card"] = card
    return {"result": "OK", "token": token}


def update_user_info(params):
    token, guest = guest_of(params, required=False)
    if guest is None:
        token, guest = new_guest()
    for key in ("name", "address", "phone", "androidDeviceToken"):
        if key in params:
            guest[key] = params[key]
    return {"result": "OK", "token": token}


def create_order(params):
    restaurant = restaurant_of(params)
    token, guest = guest_of(params, required=False)
    try:
        items = json.loads(params.get("items", ""))
        amount = float(params["amount"])
        paid_by = int(params["paidBy"])
    except (KeyError, ValueError):
        raise Refused("Malformed order")
    if not items:
        raise Refused("The order is empty")
    allowed = {0: "canCardPayment", 1: "canCashPayment", 2: "canMobilePayPayment"}
    if paid_by not in allowed or not restaurant.get(allowed[paid_by]):
        raise Refused("The restaurant does not take this payment")
    is_delivery = params.get("isDelivery") == "true"
    if is_delivery and not restaurant["canDelivery"]:
        raise Refused("The restaurant does not deliver")
    if paid_by == 0:
        if guest is None or guest["card"] is None:
            raise Refused("No card saved")
        if params.get("cvv") != guest["card"]["cvv"]:
            raise Refused("Gateway Rejected: cvv")
    if paid_by == 2 and not all(params.get(k) for k in ("mobilePaySignature", "mobilePayOrderId", "mobilePayTransactionId")):
        raise Refused("MobilePay payment missing")
    now = time.time()
    for order in orders:
        # The card gateway's refusal: the same guest's card, the same items and amount, within a minute.
        if (paid_by == 0 and order["paidBy"] == 0 and order["token"] == token and order["sentItems"] == items
                and order["amount"] == amount and now - order["sentAt"] < DUPLICATE_SECONDS):
            raise Refused("Gateway Rejected: duplicate")

    stored_items = []
    for item in items:
        category, menu_item = find_item(restaurant, item["id"])
        stored_items.append({
            "id": item["id"], "title": menu_item["title"], "qty": item["qty"], "price": item["price"],
            "categoryId": category["restaurantMenuCategoryId"], "categoryTitle": category["title"],
            "addons": [{"id": a["id"], "title": addon_title(category, a["id"]), "price": a["price"]}
                       for a in item.get("addons", [])]})
    order = {"orderId": len(orders) + 1, "restaurantId": restaurant["restaurantId"],
             "creationDate": time.strftime("%d.%m.%Y %H:%M", time.localtime(now)),
             "pickupTime": params.get("pickupTime", ""), "amount": amount, "paidBy": paid_by,
             "isDelivery": is_delivery, "isTakeaway": params.get("isTakeaway") == "true",
             "deliveryAmount": float(params["deliveryAmount"]) if is_delivery else None,
             "items": stored_items, "token": token, "sentItems": items, "sentAt": now}
    orders.append(order)
    remember_restaurant(params, restaurant)
    return {"result": "OK", "orderId": order["orderId"]}


PUBLIC_ORDER_KEYS = ("orderId", "restaurantId", "creationDate", "pickupTime", "amount", "paidBy",
                     "isDelivery", "isTakeaway", "deliveryAmount", "items")


def get_visitor_orders(params):
    restaurant = restaurant_of(params)
    token, guest = guest_of(params)
    remember_restaurant(params, restaurant)
    return [{k: o[k] for k in PUBLIC_ORDER_KEYS} for o in reversed(orders)
            if o["token"] == token and o["restaurantId"] == restaurant["restaurantId"]]


def get_favorites(params):
    token, guest = guest_of(params)
    counts = {}
    for order in orders:
        if order["token"] == token and order["restaurantId"] == guest["restaurantId"]:
            for item in order["items"]:
                counts[item["id"]] = counts.get(item["id"], 0) + item["qty"]
    if not counts:
        return []
    restaurant = RESTAURANTS[guest["restaurantId"]]
    categories = []
    # Most ordered first: categories by their most ordered dish, dishes by how often they were ordered.
    for item_id in sorted(counts, key=lambda i: -counts[i]):
        category, menu_item = find_item(restaurant, item_id)
        favourite = next((c for c in categories if c["restaurantMenuCategoryId"] == category["restaurantMenuCategoryId"]), None)
        if favourite is None:
            favourite = {k: v for k, v in category.items() if k != "restaurantMenuItems"}
            favourite.update(restaurantMenuItems=[], restaurantMenuCategoryAddons=[])
            categories.append(favourite)
        favourite["restaurantMenuItems"].append(menu_item)
    return categories


HANDLERS = {"getAllRestaurants": get_all_restaurants, "getMenu": get_menu, "getVisitorOrders": get_visitor_orders,
            "login": login, "createOrder": create_order, "addCreditCard": add_credit_card,
            "updateUserInfo": update_user_info, "getFavorites": get_favorites}


class Handler(BaseHTTPRequestHandler):

    def do_POST(self):
        handler = HANDLERS.get(self.path.strip("/"))
        length = int(self.headers.get("Content-Length", 0))
        form = parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True)
        params = {k: v[-1] for k, v in form.items()}
        if handler is None:
            status, reply = 404, {"result": "ERROR", "error": "Unknown request " + self.path}
        else:
            status = 200
            try:
                with lock:
                    reply = handler(params)
            except Refused as e:
                reply = {"result": "ERROR", "error": str(e)}
        body = json.dumps(reply).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("stub server: %s\n" % (fmt % args))


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8189
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stub server on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
