-- Schema of the launchpad.sqlite template (LaunchPadSqliteHandler, DB_VERSION_LAUNCHPAD_SQLITE = 7).
-- The template is shipped empty at user_version 7, so a fresh copy opens without onUpgrade;
-- the columns that onUpgrade adds for older files (ProductOrder, ContentVersion, ForceUpdate,
-- NewContentVersion, Description, Keywords, ProductFilters, the reader theme columns) are
-- already part of these tables, declared as the upgrade steps declare them.
-- Products columns are in the order "Insert or Ignore into Products values (...)" writes them
-- and "Select * from Products" reads them by index (0..24).

CREATE TABLE Products (
	'ProductId' TEXT PRIMARY KEY,
	'PRODUCT_TYPE' TEXT,
	'PRODUCT_RENDER_METADATA' TEXT,
	'Title' TEXT,
	'ISBN10' TEXT,
	'ISBN13' TEXT,
	'ReadingLevel' TEXT,
	'GridThumbnailPath' TEXT,
	'ListThumbnailPath' TEXT,
	'ThumbnailHeight' TEXT,
	'ThumbnailWidth' TEXT,
	'isThumbnailDownloaded' TEXT,
	'isProductDownloaded' TEXT,
	'ProductServerPath' TEXT,
	'ProductPath' TEXT,
	'Downloaded' INTEGER,
	'TotalSize' INTEGER,
	'Author' TEXT,
	'UDID' TEXT,
	'isArchived' TEXT,
	'TotalContent' TEXT,
	'SupportedOrientations' TEXT,
	'Tracker' TEXT,
	'ModifiedDate' TEXT,
	'SUBJECT' TEXT,
	'GradeFrom' TEXT,
	'GradeTo' TEXT,
	'AgeFrom' TEXT,
	'AgeTo' TEXT,
	'Price' TEXT,
	'SUBJECT2' TEXT,
	'ProductAuth' TEXT,
	'SYSDate' TEXT,
	'SUBStartDate' TEXT,
	'SUBExpiryDate' TEXT,
	'isProductExtracted' TEXT,
	'ProductOrder' INTEGER NOT NULL DEFAULT 0,
	'ContentVersion' text,
	'ForceUpdate' text,
	'NewContentVersion' text NOT NULL DEFAULT '',
	'Description' text,
	'Keywords' text,
	'ReaderThemeId' INTEGER NOT NULL DEFAULT 0,
	'ReaderThemeVersion' INTEGER NOT NULL DEFAULT 0,
	'Theme' INTEGER NOT NULL DEFAULT 0,
	'ReaderThemeNewVersion' INTEGER NOT NULL DEFAULT 0
);

-- "Insert OR IGNORE into PurchasedProducts values (<id>)": one row per purchased product id.
CREATE TABLE PurchasedProducts (
	'id' TEXT PRIMARY KEY
);

-- As created by upgradeDataBaseSupportForV5; one row per filter value of a product.
CREATE TABLE ProductFilters ('ProductID' TEXT, 'grade' TEXT, 'subjects' TEXT, 'readinglevel' TEXT, 'theme' TEXT, 'dralevel' TEXT, 'readingearly' TEXT, 'readingguided' TEXT, 'contentgroup' TEXT, 'popularcat' TEXT);

-- Read by index: 0 id, 1 name, 2 date (datetime()), 3 comma separated product ids.
CREATE TABLE Product_Collection (
	'PRODUCT_COLLECTION_ID' INTEGER PRIMARY KEY AUTOINCREMENT,
	'COLLECTION_NAME' TEXT,
	'LAST_UPDATED' TEXT,
	'PRODUCT_IDS' TEXT
);

CREATE TABLE User_Notifications (
	'EntityAuthor' TEXT,
	'NotificationTypeDescription' TEXT,
	'NotificationTypeTitle' TEXT,
	'NotificationTypeID' TEXT,
	'NotificationCategory' TEXT,
	'EntityID' TEXT,
	'NotificationGroup' TEXT,
	'EntityTitle' TEXT,
	'EntityType' TEXT,
	'EntityDescription' TEXT,
	'ActionURL' TEXT,
	'ActionName' TEXT,
	'NotificationIsRead' TEXT,
	'NotificationCreatedDate' TEXT,
	'NotificationCreatorUserName' TEXT,
	'NotificationDescription' TEXT,
	'NotificationType' TEXT,
	'NotificationID' TEXT,
	'NotificationTitle' TEXT
);

PRAGMA user_version = 7;
