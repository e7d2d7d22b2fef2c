-- Schema of assets/autolog.db3 (shipped empty).
-- Build: sqlite3 src/main/assets/autolog.db3 < src/main/db/autolog.sql
-- Date columns hold epoch milliseconds.

CREATE TABLE Vehicle (
    Vehicle_Id INTEGER PRIMARY KEY AUTOINCREMENT,
    Year TEXT,
    Make TEXT,
    Model TEXT,
    Description TEXT,
    Distance_Type_Code INTEGER,
    Volume_Type_Code INTEGER,
    Consumption_Type_Code INTEGER
);

CREATE TABLE Fillup (
    Fillup_Id INTEGER PRIMARY KEY AUTOINCREMENT,
    Date INTEGER,
    Odometer REAL,
    Fill_Volume INTEGER,
    Fuel_Quantity REAL,
    Distance_Since_Fill REAL DEFAULT 0,
    Unit_Price REAL,
    Partial_Fill INTEGER DEFAULT 0,
    Description TEXT,
    Vehicle_Id INTEGER
);

CREATE TABLE Cost (
    Cost_Id INTEGER PRIMARY KEY AUTOINCREMENT,
    Title TEXT,
    Date INTEGER,
    Odometer REAL,
    Price REAL,
    Cost_Type_Code INTEGER,
    Recurring_Cost_Id INTEGER DEFAULT -1,
    Vehicle_Id INTEGER,
    Note TEXT
);

CREATE TABLE Recurring_Cost (
    Recurring_Cost_Id INTEGER PRIMARY KEY AUTOINCREMENT,
    Vehicle_Id INTEGER,
    Frequency_Code_Type INTEGER,
    Start_Date TEXT,
    Last_Entry TEXT
);
