-- Schema of the NativeReader.db template (NativeReaderDatabaseHandler,
-- DB_VERSION_NATIVEREADER_SQLITE = 4). The template is shipped empty at user_version 4, so a
-- fresh copy opens without onUpgrade; BookInfo.SpreadType (V1 step), BookInfo.ImageContent
-- (V2 step) and ReaderThemeInfo (V3 step) are already here, declared as those steps declare them.

-- getContentInfoData/getResourceData read columns by index in this order. DataMultiplier,
-- PageHeight and PageWidth are bound as text; INTEGER affinity stores "612" and "612.0" as 612.
CREATE TABLE ContentInfo (
	'ProductID' TEXT,
	'ContentID' TEXT,
	'Href' TEXT,
	'Type' TEXT,
	'BodyText' TEXT,
	'HtmlContent' TEXT,
	'SmilFileName' TEXT,
	'DataMultiplier' INTEGER,
	'PageHeight' INTEGER,
	'PageWidth' INTEGER,
	'BaseURL' TEXT,
	'Title' TEXT,
	'Caption' TEXT,
	'DataVisibility' TEXT,
	'SpineId' TEXT
);

-- Spine order is insertion (rowid) order.
CREATE TABLE Spine (
	'ProductID' TEXT,
	'ContentID' TEXT
);

CREATE TABLE TOC (
	'ProductID' TEXT,
	'Href' TEXT,
	'Title' TEXT,
	'Parent1' TEXT,
	'Parent2' TEXT
);

CREATE TABLE BookInfo (
	'ProductID' TEXT,
	'RenderType' TEXT,
	'Title' TEXT,
	'Date' TEXT,
	'Author' TEXT,
	'Language' TEXT,
	'Orientation' TEXT,
	'ViewType' TEXT,
	'FontStyle' TEXT,
	'FontSize' TEXT,
	'SpreadType' TEXT,
	'ImageContent' TEXT
);

CREATE TABLE ProductSearch (
	'ProductID' TEXT,
	'BodyText' TEXT,
	'BookMarkId' TEXT,
	'PageRef' TEXT,
	'SpineIndex' TEXT,
	'SpineRef' TEXT
);

CREATE TABLE ReaderThemeInfo ('ReaderThemeId' INTEGER, 'ReaderThemeVersion' INTEGER, 'Theme' INTEGER);

PRAGMA user_version = 4;
