CREATE TABLE IF NOT EXISTS system_info (name TEXT PRIMARY KEY, value TEXT, describe TEXT);
