/*
 * SCORM 1.2 run-time API for ScormReaderView. The viewer's page holds the course item in a frame;
 * the item finds this object as window.API by walking up its parents. Values live for the
 * session of the viewer's page.
 */
(function () {
	var data = {
		'cmi.core.lesson_status': 'not attempted',
		'cmi.core.entry': 'ab-initio',
		'cmi.core.credit': 'credit',
		'cmi.core.lesson_mode': 'normal',
		'cmi.core.score.raw': '',
		'cmi.core.lesson_location': '',
		'cmi.suspend_data': '',
		'cmi.launch_data': '',
		'cmi.core.student_id': '',
		'cmi.core.student_name': '',
		'cmi.core.total_time': '0000:00:00.00'
	};
	var initialized = false;
	var lastError = '0';
	var messages = {
		'0': 'No error',
		'101': 'General exception',
		'201': 'Invalid argument error',
		'301': 'Not initialized',
		'401': 'Not implemented error'
	};

	function ready() {
		lastError = initialized ? '0' : '301';
		return initialized;
	}

	window.API = {
		LMSInitialize: function (arg) {
			initialized = true;
			lastError = '0';
			return 'true';
		},
		LMSFinish: function (arg) {
			if (!ready()) return 'false';
			initialized = false;
			return 'true';
		},
		LMSGetValue: function (name) {
			if (!ready()) return '';
			if (!(name in data)) {
				lastError = '401';
				return '';
			}
			return data[name];
		},
		LMSSetValue: function (name, value) {
			if (!ready()) return 'false';
			if (!name) {
				lastError = '201';
				return 'false';
			}
			data[name] = String(value);
			return 'true';
		},
		LMSCommit: function (arg) {
			return ready() ? 'true' : 'false';
		},
		LMSGetLastError: function () {
			return lastError;
		},
		LMSGetErrorString: function (code) {
			return messages[code] || '';
		},
		LMSGetDiagnostic: function (code) {
			return messages[code || lastError] || '';
		}
	};
})();
