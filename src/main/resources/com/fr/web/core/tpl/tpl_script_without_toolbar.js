if (typeof FR_PAGE !== 'undefined') {
    FR_PAGE.sessionID = '${sessionID}';
    FR_PAGE.load(1);
}
