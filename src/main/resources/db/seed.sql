-- Workflow seed data: platform object names, activity processors, organisation 1 with its mail account, users and a group.
INSERT INTO PFM_OBJECTS (OBJECT_ID, OBJECT_NAME) VALUES
    (1, 'INTF_PROCESS_FLOWS'),
    (2, 'INTF_DATA_FLOWS'),
    (3, 'XTR_DATA_OBJECTS'),
    (4, 'XTR_EXTRACTS'),
    (5, 'COR_EMAIL_TEMPLATES'),
    (6, 'INTF_PF_NOTIFICATIONS'),
    (7, 'WF_WORKFLOWS');

INSERT INTO WF_ACTIVITY_IMPLEMENTERS (OBJECT_ID, ACTIVITY_VO, ACTIVITY_IMPLEMENTER_CLASS)
SELECT PFM.OBJECT_ID, IMPL.VO, 'com.evravan.workflow.engine.' || IMPL.CLS
FROM PFM_OBJECTS PFM CROSS JOIN (VALUES
    ('ActivityVO', 'ActivityProcessor'),
    ('ApprovalVO', 'ApprovalProcessor'),
    ('AssignVO', 'AssignProcessor'),
    ('DoWhileVO', 'DoWhileProcessor'),
    ('ForEachVO', 'ForEachProcessor'),
    ('IfVO', 'IfProcessor'),
    ('JsonProcessorVO', 'JsonConversionProcessor'),
    ('NotificationVO', 'NotificationProcessor'),
    ('ParallelizeVO', 'ParallelizeProcessor'),
    ('ReceiveVO', 'ReceiveProcessor'),
    ('UserConfirmationVO', 'UserConfirmationProcessor'),
    ('WhileVO', 'WhileProcessor'),
    ('ETLProcessVO', 'ETLProcessor')) AS IMPL (VO, CLS)
WHERE PFM.OBJECT_NAME IN ('INTF_PROCESS_FLOWS', 'WF_WORKFLOWS');

INSERT INTO COR_EMAIL_CONNECTIONS (APP_CONNECTION_ID, HOST, PORT, USERNAME, PASSWORD, AUTHENTICATION, COMMUNICATION_PROTOCOL)
VALUES (1, '127.0.0.1', '3025', 'workflow@localhost', 'secret', 'N', 'SMTP');

INSERT INTO COR_ORGANIZATION_PROFILES (ORGANIZATION_ID, EMAIL_CONNECTION_ID) VALUES (1, 1);

INSERT INTO COR_USERS (USER_ID, USERNAME, EMAIL_ID, FIRST_NAME, LAST_NAME, DISPLAY_NAME, IS_ACTIVE, MANAGER_USER_ID, ORGANIZATION_ID, TIME_ZONE_ID, USER_LOCALE) VALUES
    (1, 'admin', 'admin@localhost', 'Admin', 'User', 'Admin User', 'Y', 0, 1, 'UTC', 'en'),
    (2, 'manager', 'manager@localhost', 'Manager', 'User', 'Manager User', 'Y', 0, 1, 'UTC', 'en'),
    (3, 'employee', 'employee@localhost', 'Employee', 'User', 'Employee User', 'Y', 2, 1, 'UTC', 'en');

INSERT INTO COR_USER_PROFILES (USER_ID, PHOTO, DISPLAY_NAME, APPLICATION_NAME) VALUES
    (1, decode('89504e47', 'hex'), 'Admin User', 'workflow'),
    (2, decode('89504e47', 'hex'), 'Manager User', 'workflow'),
    (3, decode('89504e47', 'hex'), 'Employee User', 'workflow');

INSERT INTO COR_USER_GROUPS (USER_GROUP_ID, IS_ACTIVE) VALUES (1, 'Y'), (2, 'Y');

INSERT INTO COR_USER_USER_GROUP_A (USER_GROUP_ID, USER_ID_S) VALUES (1, 2), (1, 3), (2, 1);

INSERT INTO COR_EMAIL_TEMPLATES (EMAIL_TEMPLATE_ID, NAME, DISPLAY_NAME, TEMPLATE)
VALUES (1, 'WF_TEMPLATE', 'Workflow Template', convert_to('<html><body>Status: $STATUS</body></html>', 'UTF8'));
