-- Schema of the AnnotationFilesData.db template (AudioAnnotationsDBHandler,
-- DB_VERSION_ANNOTATIONSDATABASE = 2). The template is shipped empty at user_version 2, so a
-- fresh copy opens without onUpgrade; AnnotationFilesDataTeacherSubmission (created by the
-- upgrade from version 1) is already here, exactly as onUpgrade creates it.

-- Page recordings of a student: one row per user, product and page (objectID), which
-- "insert or replace" relies on. Columns follow the teacher table below.
CREATE TABLE 'AnnotationFilesData'('userID' TEXT NOT NULL, 'productID' TEXT NOT NULL, 'objectID' TEXT NOT NULL, 'transactionID' TEXT, 'pageTitle'	TEXT NOT NULL, 'fileDownloadPath' TEXT, 'fileLocalPath'	TEXT, 'fileChecksum' TEXT, 'actionType'	TEXT, 'resourceType' TEXT, 'isDirty' TEXT NOT NULL DEFAULT false, PRIMARY KEY(userID,productID,objectID));

CREATE TABLE 'AnnotationFilesDataTeacherSubmission'('userID' TEXT NOT NULL, 'productID' TEXT NOT NULL, 'objectID' TEXT NOT NULL, 'transactionID' TEXT, 'hotSpotID' TEXT NOT NULL, 'resourceTitle' TEXT, 'resourceDescription' TEXT, 'resourceDuration' TEXT, 'resourceStatus' TEXT, 'visibilityToTeacher' TEXT, 'pageTitle'	TEXT NOT NULL, 'fileDownloadPath' TEXT, 'fileLocalPath'	TEXT, 'fileChecksum' TEXT, 'actionType'	TEXT, 'resourceRecordingDataType' TEXT, 'resourceRecordingType' TEXT, 'resourceType' TEXT, 'isDirty' TEXT NOT NULL DEFAULT false, PRIMARY KEY(userID,productID,hotSpotID));

PRAGMA user_version = 2;
