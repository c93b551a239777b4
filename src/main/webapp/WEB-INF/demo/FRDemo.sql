-- The demo database FRDemo (an in-memory H2 database). The connection runs this script each time
-- it connects, so each table is made and filled only when it is not there yet.

CREATE TABLE IF NOT EXISTS PRODUCTS (
    PRODUCT VARCHAR(30) PRIMARY KEY,
    CATEGORY VARCHAR(30) NOT NULL,
    PRICE DECIMAL(10, 2) NOT NULL
) AS SELECT * FROM (VALUES
    ('Tea', 'Drinks', 4.50),
    ('Coffee', 'Drinks', 6.00),
    ('Bread', 'Food', 2.20),
    ('Cheese', 'Food', 8.75)
);

CREATE TABLE IF NOT EXISTS SALES (
    ID INT PRIMARY KEY,
    REGION VARCHAR(30) NOT NULL,
    PRODUCT VARCHAR(30) NOT NULL,
    SALE_YEAR INT NOT NULL,
    AMOUNT DECIMAL(12, 2) NOT NULL
) AS SELECT * FROM (VALUES
    (1, 'East', 'Tea', 2023, 120.00),
    (2, 'East', 'Coffee', 2023, 340.50),
    (3, 'East', 'Bread', 2024, 95.00),
    (4, 'East', 'Tea', 2024, 150.00),
    (5, 'West', 'Coffee', 2023, 410.00),
    (6, 'West', 'Cheese', 2023, 230.25),
    (7, 'West', 'Tea', 2024, 80.00),
    (8, 'North', 'Bread', 2023, 60.00),
    (9, 'North', 'Cheese', 2024, 275.00),
    (10, 'North', 'Coffee', 2024, 198.75),
    (11, 'South', 'Tea', 2023, 142.00),
    (12, 'South', 'Bread', 2024, 88.50)
);

-- The stored procedure SALES_OF_REGION(REGION): the sales of one region.
CREATE ALIAS IF NOT EXISTS SALES_OF_REGION AS $$
ResultSet salesOfRegion(Connection conn, String region) throws SQLException {
    PreparedStatement ps = conn.prepareStatement("SELECT ID, PRODUCT, SALE_YEAR, AMOUNT FROM SALES WHERE REGION = ? ORDER BY ID");
    ps.setString(1, region);
    return ps.executeQuery();
}
$$;

-- The purchases that the fill-in template Purchases.cpt shows and writes back.
CREATE TABLE IF NOT EXISTS PURCHASES (
    ID INT PRIMARY KEY,
    PRODUCT VARCHAR(30) NOT NULL,
    QUANTITY INT NOT NULL,
    PRICE DECIMAL(10, 2) NOT NULL
) AS SELECT * FROM (VALUES
    (1, 'Tea', 10, 4.50),
    (2, 'Coffee', 5, 6.00),
    (3, 'Bread', 20, 2.20)
);

-- One row for each submit of Purchases.cpt, written by its submit job com.fr.write.demo.SubmitLogJob.
CREATE TABLE IF NOT EXISTS SUBMIT_LOG (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    SUBMITTED_AT TIMESTAMP NOT NULL
);
