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
