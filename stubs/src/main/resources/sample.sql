-- Sample database of the host stand-in: one small area (lat 48.128..48.148, lon 11.555..11.597).

-- The stand-in's own layer tables.
create table RDFPL_ROAD_LINK (link_id int primary key, feature_type int, descr varchar(40), name varchar(80));
insert into RDFPL_ROAD_LINK values
 (1001, 1, 'Road', 'Lindenstrasse'),
 (1002, 1, 'Road', 'Ahornweg'),
 (1003, 1, 'Road', 'Birkenallee'),
 (1004, 2, 'Ferry', 'Seefaehre');

-- Carto polygons as "lat,lon lat,lon ...": a lake and a river, and a park sharing nodes with the lake.
create table RDFPL_CARTO_POLYGON (polygon_id int primary key, feature_type int, descr varchar(40), name varchar(80), lat_lon varchar(2000));
insert into RDFPL_CARTO_POLYGON values
 (1, 500116, 'Lake', 'Lindensee', '48.1400,11.5640 48.1400,11.5720 48.1440,11.5720 48.1440,11.5640'),
 (2, 500412, 'River', 'Lindenbach', '48.1390,11.5560 48.1390,11.5640 48.1400,11.5640 48.1400,11.5560'),
 (3, 900130, 'Park', 'Seepark', '48.1400,11.5720 48.1400,11.5760 48.1440,11.5760 48.1440,11.5720');

-- DTM files: a box and a height matrix in metres, rows from bottom to top split by ';'.
create table RDFPL_DIGITAL_TERRAIN (name varchar(40) primary key, min_lon double, max_lon double, min_lat double, max_lat double, heights varchar(2000));
insert into RDFPL_DIGITAL_TERRAIN values
 ('N48E011_west.dtm', 11.555, 11.576, 48.128, 48.148, '500 545 590 635 560 605 650; 540 615 570 645 600 675 630; 580 685 670 655 640 745 730; 620 635 650 665 680 695 710; 660 705 750 795 720 765 810; 700 775 730 805 760 835 790'),
 ('N48E011_east.dtm', 11.576, 11.597, 48.128, 48.148, '500 575 530 605 560 635 590; 540 645 630 615 600 705 690; 580 595 610 625 640 655 670; 620 665 710 755 680 725 770; 660 735 690 765 720 795 750; 700 805 790 775 760 865 850');

-- Link shapes in 1/100000 degree.
create table rdf_link_geometry (link_id int, seq_num int, lat int, lon int, primary key (link_id, seq_num));
insert into rdf_link_geometry values
 (1001, 0, 4813800, 1157000), (1001, 1, 4813800, 1157600), (1001, 2, 4813820, 1158200),
 (1002, 0, 4813400, 1157550), (1002, 1, 4813800, 1157600), (1002, 2, 4814200, 1157620),
 (1003, 0, 4813500, 1157000), (1003, 1, 4813650, 1157400), (1003, 2, 4813950, 1157900),
 (1004, 0, 4814050, 1156600), (1004, 1, 4814350, 1157000);

-- The POI XML creator's tables, for the sample links: admin places on both sides (the right one
-- with a transliterated name), postal codes, street names, a boat ferry, a country and a version.
create table rdf_admin_hierarchy (admin_place_id int primary key, iso_country_code varchar(3), country_id int, order1_id int, order2_id int, order8_id int, builtup_id int);
insert into rdf_admin_hierarchy values (10, 'DEU', 1, 100, 101, 102, 103), (11, 'DEU', 1, 100, 101, 102, 104);
create table rdf_feature_names (feature_id int, name_id int, name_type varchar(1), is_exonym varchar(1), owner varchar(1));
insert into rdf_feature_names values (100, 200, 'B', 'N', 'A'), (101, 201, 'B', 'N', 'A'), (102, 202, 'B', 'N', 'A'), (103, 203, 'B', 'N', 'A'), (104, 204, 'B', 'N', 'A');
create table rdf_feature_name (name_id int primary key, name varchar(80), language_code varchar(3));
insert into rdf_feature_name values (200, 'Nordland', 'GER'), (201, 'Seekreis', 'GER'), (202, 'Lindenstadt', 'GER'), (203, 'Altstadt', 'GER'), (204, 'Überfeld', 'GER');
create table rdf_feature_name_trans (name_id int, name varchar(80), transliteration_type varchar(3));
insert into rdf_feature_name_trans values (204, 'Ueberfeld', 'ASC');
create table rdf_postal_area (postal_area_id int primary key, postal_code varchar(10));
insert into rdf_postal_area values (300, '80331'), (301, '80333');
create table rdf_link (link_id int primary key, left_admin_place_id int, right_admin_place_id int, left_postal_area_id int, right_postal_area_id int);
insert into rdf_link values (1001, 10, 11, 300, 301), (1002, 10, 11, 300, 301), (1003, 10, 11, 300, 301), (1004, 10, 11, 300, 301);
create table rdf_road_name (road_name_id int primary key, street_name varchar(80), language_code varchar(3), base_name varchar(80), street_type varchar(20), attached_to_base varchar(1), precedes_base varchar(1));
insert into rdf_road_name values (400, 'Lindenstrasse', 'GER', 'Linden', 'strasse', 'Y', 'N'), (401, 'Ahornweg', 'GER', 'Ahorn', 'weg', 'Y', 'N'),
 (402, 'Birkenallee', 'GER', 'Birken', 'allee', 'Y', 'N'), (403, 'Seefaehre', 'GER', 'See', 'faehre', 'Y', 'N');
create table rdf_road_link (link_id int, road_name_id int, route_type int);
insert into rdf_road_link values (1001, 400, 4), (1002, 401, 5), (1003, 402, 5), (1004, 403, 6);
create table RDF_NAV_LINK_STATUS (status_id int primary key, in_process_data varchar(1));
insert into RDF_NAV_LINK_STATUS values (1, 'N');
create table RDF_NAV_LINK (link_id int primary key, status_id int, boat_ferry varchar(1), rail_ferry varchar(1));
insert into RDF_NAV_LINK values (1001, 1, 'N', 'N'), (1002, 1, 'N', 'N'), (1003, 1, 'N', 'N'), (1004, 1, 'Y', 'N');
create table rdf_country (country_id int primary key, phone_country_code varchar(5));
insert into rdf_country values (1, '49');
create table RDF_VERSION_INFO (covered_data_region varchar(40), data_release_date varchar(10));
insert into RDF_VERSION_INFO values ('EUROPE', 'Q212');
