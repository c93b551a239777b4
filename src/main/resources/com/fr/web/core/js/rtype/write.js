/* The write page of a report session: loads the sheet with its editors, sends an edited cell to be
   calculated again, verifies and submits the data. */
var FR_PAGE = {
    sessionID: null,
    pn: 1,
    send: function (cmd, params, done) {
        var xhr = new XMLHttpRequest();
        xhr.open('POST', '?op=fr_write&cmd=' + cmd + '&sessionID=' + FR_PAGE.sessionID);
        xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
        xhr.onload = function () {
            done(xhr.responseText);
        };
        xhr.send(params);
    },
    load: function (pn) {
        if (pn < 1) {
            return;
        }
        FR_PAGE.send('read_w_content', 'reportIndex=0&pn=' + pn, function (html) {
            FR_PAGE.pn = pn;
            var content = document.getElementById('fr-page-content');
            content.innerHTML = html + '<p><button onclick="FR_PAGE.verify()">Verify</button> '
                + '<button onclick="FR_PAGE.submit()">Submit</button></p><pre id="fr-write-info"></pre>';
            var cells = content.querySelectorAll('td[widget]');
            for (var i = 0; i < cells.length; i++) {
                FR_PAGE.edit(cells[i]);
            }
        });
    },
    /* an input in the cell of an editor; a change is sent to cal_write_cell */
    edit: function (td) {
        var input = document.createElement('input');
        input.value = JSON.parse(td.getAttribute('widget')).value;
        input.style.width = '95%';
        input.onchange = function () {
            var v = input.value, t = /^-?\d+$/.test(v) ? 'I' : /^-?\d*\.\d+$/.test(v) ? 'D' : 'S';
            var xml = '<WorkBook><Report name="0"><CellElementList><C c="'
                + td.getAttribute('col') + '" r="' + td.getAttribute('row') + '"><O t="' + t + '">'
                + v.replace(/&/g, '&amp;').replace(/</g, '&lt;') + '</O></C></CellElementList></Report></WorkBook>';
            FR_PAGE.send('cal_write_cell', 'editReportIndex=0&loadidxs=[0]&editcol=' + td.getAttribute('col')
                + '&editrow=' + td.getAttribute('row') + '&reportXML=' + encodeURIComponent(xml), function (text) {
                var changed = JSON.parse(text).array || [];
                for (var i = 0; i < changed.length; i++) {
                    var cell = document.querySelector('td[row="' + changed[i].row + '"][col="' + changed[i].col + '"] div');
                    if (cell) {
                        cell.textContent = changed[i].cv;
                    }
                }
            });
        };
        td.firstChild.appendChild(input);
    },
    /* shows the verify messages; then calls passed when the values are good */
    verify: function (passed) {
        FR_PAGE.send('write_verify', 'reportIndex=0', function (text) {
            var results = JSON.parse(text), info = results[results.length - 1].fr_verifyinfo;
            document.getElementById('fr-write-info').textContent = JSON.stringify(info.info);
            if (info.success && passed) {
                passed();
            }
        });
    },
    /* submits the data once it is verified */
    submit: function () {
        FR_PAGE.verify(function () {
            FR_PAGE.send('submit_w_report', '', function (text) {
                var info = JSON.parse(text)[0].fr_submitinfo;
                document.getElementById('fr-write-info').textContent = info.success ? 'Submitted.' : info.failinfo;
            });
        });
    }
};
