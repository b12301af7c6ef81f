-- Schema of the annotations.sqlite template (MreadOfflineDatabaseHandler,
-- DB_VERSION_MREADOFFLINEDATABASE_SQLITE = 2). The template is shipped empty at user_version 2,
-- so a fresh copy opens without onUpgrade; the five AssignmentDetails columns that onUpgrade adds
-- to version 1 files (TeacherProfileImageAdded, TeacherProfileImagePath, TeacherFirstName,
-- TeacherUserName, DueStatus) are already here, in the order onUpgrade adds them.

-- Written with "INSERT INTO ProductInformation VALUES (...)" (ten values in this order) and
-- "insert or ignore" for annotations fetched from the server, so a local row keeps its
-- Transaction_ID. isDirty 'false' = not yet synced.
CREATE TABLE ProductInformation (
	'Transaction_ID' TEXT PRIMARY KEY,
	'Login_ID' TEXT,
	'ProductID' INTEGER,
	'Page_Num' INTEGER,
	'Product_Data_Type' TEXT,
	'Product_Data' TEXT,
	'CreationDate' TEXT,
	'LastModified' TEXT,
	'Action' TEXT,
	'isDirty' TEXT
);

-- "INSERT INTO AssessmentHotspotInfo VALUES (...)" writes these six values in this order.
CREATE TABLE AssessmentHotspotInfo (
	'AssignmentID' TEXT,
	'AssessmentID' TEXT,
	'LoginID' TEXT,
	'ContentID' TEXT,
	'PageNum' TEXT,
	'HotspotData' TEXT
);

CREATE TABLE AssessmentInfo (
	'assignmentID' TEXT,
	'modifiedDate' TEXT,
	'isDirty' TEXT
);

-- Inserted with named columns; "SELECT *" rows become the JSON objects that
-- Assignment/assignment.html reads (keys = these column names).
CREATE TABLE AssignmentDetails (
	'AssignmentID' TEXT,
	'LoginID' TEXT,
	'ProductID' TEXT,
	'Title' TEXT,
	'Description' TEXT,
	'DueDate' TEXT,
	'SubmittedDate' TEXT,
	'Status' TEXT,
	'LearnerResponseText' TEXT,
	'CreatedDate' TEXT,
	'ModifiedDate' TEXT,
	'hasAttachment' TEXT,
	'TransactionID' TEXT,
	'TinCanObject' TEXT,
	'SyncStatus' TEXT,
	'TeacherProfileImageAdded' TEXT,
	'TeacherProfileImagePath' TEXT,
	'TeacherFirstName' TEXT,
	'TeacherUserName' TEXT,
	'DueStatus' TEXT,
	PRIMARY KEY (AssignmentID, LoginID)
);

-- "insert into AttachmentDetails values (...)" writes these four values in this order and
-- getAttachmentToSync reads columns 0..2 by index. isDirty 'false' = local file not uploaded yet.
CREATE TABLE AttachmentDetails (
	'AssignmentID' TEXT,
	'LoginID' TEXT,
	'AttachmentURL' TEXT,
	'isDirty' TEXT
);

-- "insert or ignore into TeacherResponseDetails values (...)" writes these seven values in order.
CREATE TABLE TeacherResponseDetails (
	'AssignmentID' TEXT,
	'LoginID' TEXT,
	'response' TEXT,
	'Score' TEXT,
	'timestamp' TEXT,
	'HighScore' TEXT,
	'Grade' TEXT
);

-- One row per TinCan statement waiting for upload; Transaction_ID is the statement id.
CREATE TABLE ProductTinCanInformation (
	'TinCanType' TEXT,
	'Transaction_ID' TEXT PRIMARY KEY,
	'TinCanObject' TEXT
);

PRAGMA user_version = 2;
