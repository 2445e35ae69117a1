-- An example of one's own rows for the office database (README, "The database"), loaded with sqlite3
-- after src/main/sql/BDMOV.sql: one INSERT per table, the values in the schema's column order;
-- printf('%0100d', 0) is a flag string of zeros, as the office fills the flags it does not use.
-- The order line's fcPilTipoIva is the 40-character VAT split the app builds for its own lines
-- (type 01, share 100000 = 100.000%), and its container and deposit flags are '0'.
INSERT INTO GENERAL VALUES(
  1, 7, 0, 0, CAST(strftime('%Y', 'now', 'localtime') AS int), 2, 2, 0, printf('%0100d', 0),
  printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0), '1', 0, 0,
  printf('%0100d', 0), printf('%0100d', 0), 0, printf('%0100d', 0), printf('%0100d', 0),
  printf('%0100d', 0), 'PV', 'PD', 'AV', 'AD', 'FV', 'FD', 'NV', 'ND', 0, 0, 'Distribuciones Norte',
  'DN', printf('%0100d', 0), 0, 0, 0, 0, printf('%0100d', 0), 2, 2, printf('%0100d', 0), 0, 0,
  printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0),
  printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0), '3.8', 0, 0, 0,
  '0000000000000000000000000000000000000000', strftime('%d/%m/%Y', 'now', 'localtime'), '0', '0',
  '0', ' ', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, printf('%0100d', 0), 0, 0,
  printf('%-30s%-10s%0100d', '', '1.21.08.02', 0));
INSERT INTO AGENTES VALUES(
  7, 'PEREZ', printf('%0100d', 0), printf('%0100d', 0), '1' || printf('%0100d', 0),
  '1' || printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0),
  printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0), 0, 0,
  printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0), 0, 0, printf('%0100d', 0),
  printf('%0100d', 0), 0, printf('%0100d', 0), 0, printf('%0100d', 0), 0, printf('%0100d', 0),
  printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0), 0, 0, 0, 0, 0,
  0, 0, printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0),
  printf('%0100d', 0), 0, printf('%0100d', 0));
INSERT INTO USUARIOS VALUES(
  7, 'PEREZ');
INSERT INTO CLIENTES VALUES(
  0, '0000004321', 0, 'BAR PEPE SL', 'BAR PEPE', '', 'B12345678', '', '', '', '', '', '', '', 1, 0,
  0, 0, 0, '', 0, 1, 0, 0, '', '', 0, 0, 0, 0, printf('%0100d', 0), 0, 0, 1, 0, 0, '', 0, 0, 0, 0, 0,
  0, 0, '', '', '', '', 0, '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
INSERT INTO REGIMEN VALUES(
  1, 'GENERAL', 1, '1', 0, '0', '0');
INSERT INTO FORPAGO VALUES(
  1, 'CONTADO', 1, 0, 0, '');
INSERT INTO SERIES VALUES(
  0, 0, 'PV', 'PEDIDO VENTA', '', 'SN000000000000-', '', 41.0, 0);
INSERT INTO ARTICULOS VALUES(
  0, 'ART1', 0, 'AGUA 1.5L', 'AGUA', 0, 0, 0, 0, 0, 0, 0, printf('%0100d', 0), 1, 2.5, 0, 0, 0, 0, 0,
  printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0),
  printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0),
  printf('%0100d', 0), printf('%0100d', 0), 0, 0, 0, 0, 0, 1.0, 1.0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, printf('%0100d', 0), printf('%0100d', 0),
  printf('%0100d', 0), printf('%0100d', 0), 0, printf('%0100d', 0), printf('%0100d', 0), 0, 0,
  printf('%0100d', 0), printf('%0100d', 0), 0, 0, printf('%0100d', 0), printf('%0100d', 0), 0, 0,
  printf('%0100d', 0), printf('%0100d', 0), 0, 0, printf('%0100d', 0), printf('%0100d', 0), 0, 0,
  printf('%0100d', 0), printf('%0100d', 0), 0, 0, 0, printf('%0100d', 0), printf('%0100d', 0),
  printf('%0100d', 0), printf('%0100d', 0), printf('%0100d', 0), 0, printf('%0100d', 0), 0,
  printf('%0100d', 0), 0, printf('%0100d', 0), 0, printf('%0100d', 0), 0, printf('%0100d', 0), 0,
  printf('%0100d', 0), 1, 0, 0, 0, 0, 0, 0, printf('%0100d', 0), 0, printf('%0100d', 0), 0,
  printf('%0100d', 0), printf('%0100d', 0), 0, printf('%0100d', 0));
INSERT INTO IVAS VALUES(
  1, 21.0, 5.2, '');
INSERT INTO ALMACEN VALUES(
  0, 'ART1', 0, '0', 100.0, 100.0);
INSERT INTO PEDIMPCAB VALUES(
  0, 'TV-0000007', CAST(strftime('%Y', 'now', 'localtime') AS int), 'TV', 0, 5, 7.0, '0', 'V',
  '0000004321', 0, '', 'BAR PEPE SL', '', '', '', '', 0, 0, 0, 0, 0, 0, 0, '', 1, 1, '0', 0, 1, 1, 0,
  '', '', 0, '', '', '', '', '', '', '', 0, 0, '', '', '', 0, 0);
INSERT INTO PEDIMPLIN VALUES(
  0, 'TV-0000007', CAST(strftime('%Y', 'now', 'localtime') AS int), 'TV', 0, 5, 7.0, 1, 0, 'ART1', 0,
  '', '', 'AGUA 1.5L', 1, '', 0, 0, 0, 0, 0, 0, 0, '', 0, 1.0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4.0,
  4.0, '', 0, 0, '', 0, '', 0, 0, '', 0, '', 0, 0, '', 0, '', 0, 0, '', 0, '', 0, 0, '', 0, '', 0, 0,
  '', 0, 0, 2.5, '', 0, '', 0, 0, 0, 0, '0', '0', '0', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '', '', '', 0, 0,
  0, 0, '', 0, 0, '', '', '', 0, 0, 0, 0, 0, '', 0, '', '', '', 0, 0, 0, '', '', '', 0, '', '', 0, 0,
  0, 0, 0, '0', '', printf('%-40s', '01100000'), '', '', 0, '');
