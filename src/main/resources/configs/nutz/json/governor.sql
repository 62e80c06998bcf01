CREATE TABLE IF NOT EXISTS emp_app_info (
	appid VARCHAR(64) PRIMARY KEY,
	appname VARCHAR(128),
	current_version VARCHAR(32),
	version_url VARCHAR(256),
	release_date VARCHAR(32),
	client_lowest_version VARCHAR(32),
	patch_code VARCHAR(32),
	patch_url VARCHAR(256),
	release_policy VARCHAR(32),
	if_release VARCHAR(1),
	version_type VARCHAR(32),
	remark VARCHAR(256)
);
CREATE TABLE IF NOT EXISTS emp_client_info (
	type VARCHAR(32),
	version VARCHAR(32),
	url VARCHAR(256)
);
