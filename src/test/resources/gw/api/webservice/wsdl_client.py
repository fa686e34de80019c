"""A client that zeep makes from each WSDL the web services' index lists calls its service on data made for the run.

Usage: /usr/bin/python3 wsdl_client.py http://host:port/ab/ws/ user password; prints the schemas the index lists, then
one line a call: service, operation, answer (or fault).
"""
import re
import sys

import requests
import zeep

base, user, password = sys.argv[1:4]
session = requests.Session()
session.auth = (user, password)
index = session.get(base).text
print('Schemas', re.findall(r'<a href="[^"]*">([^<]*\.xsd)</a>', index))


def client(path, transport_session):
    name = path.rsplit('/', 1)[1]
    made = zeep.Client(base + path + '?wsdl', transport=zeep.Transport(session=transport_session))
    return made.create_service('{http://elnovio.com/pl/ws/%s}%sSoap12Binding' % (path, name), base + path)


paths = re.findall(r'<a href="[^"]*">([^<]*)\?wsdl</a>', index)
services = {path.rsplit('/', 1)[1]: client(path, session) for path in paths}


def call(service, operation, *arguments, **named):
    try:
        answer = getattr(services[service], operation)(*arguments, **named)
    except zeep.exceptions.Fault as fault:
        answer = 'Fault: %s' % fault.message
    print(service, operation, re.sub(r'\s+', ' ', str(answer)))
    return answer


data = '<import><Person public-id="wsdl:p1"><FirstName>Ada</FirstName><LastName>Lovelace</LastName></Person>' \
       '<Person public-id="wsdl:p2"><FirstName>Alan</FirstName><LastName>Turing</LastName></Person>' \
       '<Workflow public-id="wsdl:wf1"><State>active</State></Workflow></import>'
call('ImportToolsImpl', 'importXmlData', data)
call('DataExtractionAPI', 'findEntityAndRenderWithTemplate', 'Person', 'wsdl:p2', {'Entry': [{'paramName': 'greeting', 'paramValue': 'Hello'}]},
     '${parameters["greeting"]} ${entityRoot.FirstName} ${entityRoot.LastName}')
pid = call('MaintenanceToolsImpl', 'startBatchProcess', 'ProcessCompletionMonitor')
call('MaintenanceToolsImpl', 'batchProcessStatusByID', {'pid': pid})
call('MaintenanceToolsImpl', 'requestTerminationOfBatchProcess', processName='ProcessCompletionMonitor')
call('MaintenanceToolsImpl', 'requestTerminationOfBatchProcess', pid={'pid': pid})
call('MaintenanceToolsImpl', 'requestTerminationOfBatchProcess', processName='NoSuchProcess')
call('MaintenanceToolsImpl', 'requestTerminationOfBatchProcess', pid={'pid': pid + 1000})
call('MessagingToolsAPI', 'suspendDestination', 1)
call('MessagingToolsAPI', 'getTotalStatistics', 1)
call('MessagingToolsAPI', 'resumeDestination', 1)
call('TableImportImpl', 'integrityCheckStagingTableContents', True, False, False, 1)
call('TableImportImpl', 'getLoadHistoryDownloadsInfo', 0)
call('WorkflowAPIImpl', 'suspend', 'wsdl:wf1')
call('WorkflowAPIImpl', 'suspend', 'wsdl:wf1')
call('DataChangeAPI', 'updateDataChangeGosu', 'wsdl:dc1', 'First', 'print(1)')
call('DataChangeAPI', 'getDataChangeStatus', 'wsdl:dc1')
call('ExportEntities', 'getPublicIds')
call('LoginAPI', 'logout', call('LoginAPI', 'login', user, password))
# The SOAP header of the imported schema authenticates instead of HTTP Basic.
services['SystemToolsImpl'] = client(next(path for path in paths if path.endswith('/SystemToolsImpl')), requests.Session())
call('SystemToolsImpl', 'getServerRoles', _soapheaders={'gw-authentication': {'username': user, 'password': password}})
call('SystemToolsImpl', 'getServerRoles')
