-- The repository's own tables; applied each time the library starts.
CREATE TABLE IF NOT EXISTS mdr_definitions (
    id varchar(64) NOT NULL,
    perspective varchar(128) NOT NULL,
    type varchar(128) NOT NULL,
    name varchar(256) NOT NULL,
    culture varchar(32) NOT NULL,
    version integer NOT NULL,
    xml text NOT NULL,
    PRIMARY KEY (id, perspective)
);
CREATE TABLE IF NOT EXISTS adr_definitions (
    scope integer NOT NULL,
    scope_owner varchar(128) NOT NULL,
    id varchar(64) NOT NULL,
    perspective varchar(128) NOT NULL,
    type varchar(128) NOT NULL,
    name varchar(256) NOT NULL,
    linked_to varchar(256) NOT NULL,
    category varchar(128) NOT NULL,
    alias varchar(256) NOT NULL,
    description text NOT NULL,
    folder varchar(256) NOT NULL,
    culture varchar(32) NOT NULL,
    flags varchar(256) NOT NULL,
    image varchar(256) NOT NULL,
    xml text NOT NULL,
    internal boolean NOT NULL,
    PRIMARY KEY (scope, scope_owner, id, perspective)
);
CREATE TABLE IF NOT EXISTS counters (
    id varchar(64) PRIMARY KEY,
    name varchar(256) NOT NULL,
    reset_frequency varchar(32) NOT NULL,
    argument varchar(256) NOT NULL,
    start_value integer NOT NULL
);
