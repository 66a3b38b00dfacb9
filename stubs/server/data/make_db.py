#!/usr/bin/env python3
# Data for the stand-in of the app's backend: builds the invented bus network the app ships,
# src/main/assets/lanbelia.db (the eleven tables of the app's database, PRAGMA user_version 2),
# and the road polylines src/main/assets/road.txt. The stand-in server reads both files, so the
# line ids, stop ids and names it answers with are the ones the app has.
# Run: python3 stubs/server/data/make_db.py   (from anywhere)
import json
import os
import sqlite3

HERE = os.path.dirname(os.path.abspath(__file__))
ASSETS = os.path.normpath(os.path.join(HERE, "..", "..", "..", "src", "main", "assets"))

# The app's default point; places sit on a grid of about 500 m around it.
LAT0, LON0 = 31.387345, 120.988469
DLAT, DLON = 0.0045, 0.0053

# Grid cell (row, col) -> place name. Row grows to the north, col to the east.
PLACES = {
    (0, -5): "西湖村", (0, -4): "柳溪路口", (0, -3): "青梅园", (0, -2): "荷花桥", (0, -1): "文昌阁",
    (0, 0): "望湖广场", (0, 1): "新城公园", (0, 2): "金沙湾", (0, 3): "东篱桥", (0, 4): "云岭小区",
    (0, 5): "东湖码头",
    (-4, 0): "南塘村", (-3, 0): "石榴巷", (-2, 0): "桂香里", (-1, 0): "枫林苑", (1, 0): "北苑路口",
    (2, 0): "月湖学校", (3, 0): "松风岭", (4, 0): "北郊首末站",
    (-3, -5): "西郊花园", (-3, -4): "芦苇荡", (-3, -3): "竹影路", (-2, -3): "梅林坊", (-1, -3): "杏花村",
    (1, -2): "书院街", (2, -1): "玉带桥", (2, 1): "翠屏山", (2, 2): "白鹭洲", (2, 3): "锦绣苑",
    (3, 4): "东北新村",
    (-4, 3): "南湖大道", (-3, 3): "樱花园", (-2, 3): "星河湾", (-1, 3): "银杏路", (1, 3): "汇金广场",
    (3, 3): "丰收桥", (4, 3): "北湖渡口", (4, 2): "兰亭雅苑", (4, 1): "北门老街",
    (-2, -5): "西山公园", (-2, -4): "清风路口", (-2, -2): "碧水苑", (-2, -1): "长青里", (-2, 1): "朝阳市场",
    (-2, 2): "如意桥", (-3, 4): "南湾花园", (-4, 4): "南湖首末站",
}

# lineid, name, opentime, endtime, price, cells of the up direction ("0") in travel order;
# the down direction ("1") runs the same stops backwards.
LINES = [
    ("1", "公交1路", "06:00", "21:30", "1", [(0, c) for c in range(-5, 6)]),
    ("2", "公交2路", "06:10", "21:00", "1", [(r, 0) for r in range(-4, 5)]),
    ("3", "公交3路", "06:30", "20:30", "2", [(-3, -5), (-3, -4), (-3, -3), (-2, -3), (-1, -3), (0, -3), (1, -2),
                                          (2, -1), (2, 0), (2, 1), (2, 2), (2, 3), (3, 4)]),
    ("5", "公交5路", "05:50", "22:00", "1", [(-4, 3), (-3, 3), (-2, 3), (-1, 3), (0, 3), (1, 3), (2, 3), (3, 3),
                                          (4, 3), (4, 2), (4, 1)]),
    ("8", "公交8路", "06:00", "20:00", "2", [(-2, -5), (-2, -4), (-2, -3), (-2, -2), (-2, -1), (-2, 0), (-2, 1),
                                          (-2, 2), (-2, 3), (-3, 4), (-4, 4)]),
]

# Roads of road.txt: roadid -> grid cells the polyline passes.
ROADS = {
    "1": [(0, c) for c in range(-5, 1)], "2": [(0, c) for c in range(0, 6)],
    "3": [(-2, c) for c in range(-5, 1)], "4": [(-2, c) for c in range(0, 6)],
    "5": [(2, c) for c in range(-5, 1)], "6": [(2, c) for c in range(0, 6)],
    "7": [(r, -3) for r in range(-4, 1)], "8": [(r, -3) for r in range(0, 5)],
    "9": [(r, 0) for r in range(-4, 1)], "10": [(r, 0) for r in range(0, 5)],
    "11": [(r, 3) for r in range(-4, 1)], "12": [(r, 3) for r in range(0, 5)],
}

CREATETIME = "2014-01-01 08:00:00"

LINE_COLS = "lineid TEXT, name TEXT, _from TEXT, _to TEXT, down_from TEXT, down_to TEXT, opentime TEXT, endtime TEXT, price TEXT, direction TEXT"
STATION_COLS = "stopid TEXT, name TEXT, direction TEXT, longitude TEXT, latitude TEXT, lineids TEXT, createtime TEXT, status TEXT"
DDL = [
    "CREATE TABLE picture_db (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, path TEXT, createtime TEXT)",
    "CREATE TABLE picture_sdcard (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, path TEXT, createtime TEXT)",
    "CREATE TABLE bus_line (_id INTEGER PRIMARY KEY AUTOINCREMENT, %s)" % LINE_COLS,
    "CREATE TABLE bus_station (_id INTEGER PRIMARY KEY AUTOINCREMENT, %s)" % STATION_COLS,
    "CREATE TABLE bus_route (_id INTEGER PRIMARY KEY AUTOINCREMENT, routeid TEXT, name TEXT, lineid TEXT, stopid TEXT, direction TEXT, num TEXT, type TEXT, longitude TEXT, latitude TEXT, createtime TEXT)",
    "CREATE TABLE bus_line_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, %s)" % LINE_COLS,
    "CREATE TABLE bus_line_history_listener (_id INTEGER PRIMARY KEY AUTOINCREMENT, %s)" % LINE_COLS,
    "CREATE TABLE bus_station_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, %s)" % STATION_COLS,
    "CREATE TABLE bus_station_change_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, %s)" % STATION_COLS,
    "CREATE TABLE bus_stop_history_listener (_id INTEGER PRIMARY KEY AUTOINCREMENT, %s)" % STATION_COLS,
    "CREATE TABLE bus_line_stop_listener (_id INTEGER PRIMARY KEY AUTOINCREMENT, lsid TEXT, lineid TEXT, stopid TEXT, direction TEXT, line_name TEXT, stop_name TEXT, _from TEXT, _to TEXT, down_from TEXT, down_to TEXT)",
]


def point(cell):
    r, c = cell
    return "%.6f" % (LAT0 + r * DLAT), "%.6f" % (LON0 + c * DLON)


def main():
    # Place numbers in order of first use; a place has stop 100+n on the up side and 200+n
    # on the down side.
    number = {}
    for line in LINES:
        for cell in line[5]:
            number.setdefault(cell, len(number) + 1)

    routes, served = [], {}
    for lineid, name, opentime, endtime, price, cells in LINES:
        for direction, seq in (("0", cells), ("1", cells[::-1])):
            for num, cell in enumerate(seq, 1):
                stopid = str((100 if direction == "0" else 200) + number[cell])
                lat, lon = point(cell)
                routes.append((str(len(routes) + 1), PLACES[cell], lineid, stopid, direction, str(num), "0",
                               lon, lat, CREATETIME))
                served.setdefault((cell, direction), []).append(lineid)

    path = os.path.join(ASSETS, "lanbelia.db")
    os.makedirs(ASSETS, exist_ok=True)
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.execute("PRAGMA journal_mode=DELETE")
    for statement in DDL:
        db.execute(statement)
    for lineid, name, opentime, endtime, price, cells in LINES:
        first, last = PLACES[cells[0]], PLACES[cells[-1]]
        db.execute("INSERT INTO bus_line (lineid,name,_from,_to,down_from,down_to,opentime,endtime,price,direction)"
                   " VALUES (?,?,?,?,?,?,?,?,?,?)", (lineid, name, first, last, last, first, opentime, endtime, price, ""))
    for (cell, direction), lineids in sorted(served.items(), key=lambda kv: (kv[0][1], number[kv[0][0]])):
        lat, lon = point(cell)
        stopid = str((100 if direction == "0" else 200) + number[cell])
        db.execute("INSERT INTO bus_station (stopid,name,direction,longitude,latitude,lineids,createtime,status)"
                   " VALUES (?,?,?,?,?,?,?,?)", (stopid, PLACES[cell], direction, lon, lat, ",".join(lineids), CREATETIME, "1"))
    db.executemany("INSERT INTO bus_route (routeid,name,lineid,stopid,direction,num,type,longitude,latitude,createtime)"
                   " VALUES (?,?,?,?,?,?,?,?,?,?)", routes)
    db.execute("PRAGMA user_version=2")
    db.commit()
    db.close()

    roads = []
    for roadid, cells in ROADS.items():
        coordinate = "".join("(%s,%s)," % point(cell) for cell in cells)
        roads.append({"roadid": roadid, "coordinate": coordinate})
    with open(os.path.join(ASSETS, "road.txt"), "w", encoding="utf-8") as f:
        f.write(json.dumps({"data": roads}, ensure_ascii=False, indent=1) + "\n")


if __name__ == "__main__":
    main()
